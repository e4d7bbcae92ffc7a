/*
 * Acts as the host game for the tests: onCreate initialises WGSDK from the intent extras iapType
 * and publicKey, defaulting to 0 and null, and adds the widget. A successful REQUEST_LOGIN result
 * is kept in loginResponse. Every other result goes to WGSDK.onActivityResult, so screens the SDK
 * starts for a result report back to it.
 */
package com.obmevio.android.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

/**
 * The game's part only: init the SDK, show its widget, open the login screen and hand results on.
 */
public class GameActivity extends Activity {

    public static final int REQUEST_LOGIN = 1;

    public ApiResponse loginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WGSDK.init(this, "game", "secret", "web-client",
                getIntent().getIntExtra("iapType", 0), getIntent().getStringExtra("publicKey"));
        WGSDK.get().addWidget("right");
    }

    public void login() {
        WGSDK.get().login("background", REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed or cancelled login also goes to the SDK, and loginResponse then stays
        // unchanged.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loginResponse = (ApiResponse) data.getSerializableExtra("response");
        } else {
            WGSDK.get().onActivityResult(requestCode, resultCode, data);
        }
    }
}
