/*
 * Forwards the fragment's activity results unchanged, and its permission results, to the WGSDK
 * singleton, so the handlers there decide by request code.
 */
package com.obmevio.android;

import android.app.Fragment;
import android.content.Intent;

/**
 * Headless fragment the SDK starts its screens and permission requests from (recording, media
 * picker, share dialog). The game activity never sees these results, so they are handed to WGSDK
 * here.
 */
public class ProxyFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WGSDK.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission names are dropped; WGSDK sees only the request code and the grant
        // results, which follow the order of the request.
        WGSDK.get().onRequestPermissionsResult(requestCode, grantResults);
    }
}
