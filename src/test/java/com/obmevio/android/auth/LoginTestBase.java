/*
 * Shared setup and helpers for login screen tests. Each test starts the account server, lets a
 * subclass add settings in configure, then starts the example game and waits until the settings
 * are loaded. The game's login request is caught as a pending startActivityForResult, and the
 * login activity is built from that intent. The test drives it by clicks and typing, and the
 * finished result is handed back to the game, which stores it in loginResponse. open must run
 * before click, type, answer or result, since they use login and opened.
 */
package com.obmevio.android.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.TestServer;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.example.GameActivity;
import com.obmevio.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game opens the login screen, the user works it, the game gets its result. */
abstract class LoginTestBase {

    AccountServer server;
    GameActivity game;
    WGLoginActivity login;
    ActivityController<WGLoginActivity> screen;
    /**
     * The request the game started; result() uses its intent to return the login result.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void startGame() {
        server = TestServer.start();
        server.shareUrl("https://example.com/game");
        // Runs before the game starts, so anything the subclass sets is in the first settings
        // reply.
        configure();
        game = Robolectric.setupActivity(GameActivity.class);
        // Settings are loaded once the share URL arrives.
        TestServer.await(() -> WGSDK.get().getFacebookShareUrl() != null);
    }

    /** Server settings a test needs before init. */
    void configure() {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    UserContext user() {
        return WGSDK.get().getUserContext();
    }

    void agreePolicy() {
        // Records agreement to the policy version the loaded settings carry.
        user().setAgreedPolicy("0", WGSDK.get().getPolicyVersion());
    }

    /** Starts the login screen from the intent the game started. */
    WGLoginActivity open() {
        opened = shadowOf(game).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(WGLoginActivity.class, opened.intent).setup();
        login = screen.get();
        // Idling once runs the work the screen posts while starting.
        ShadowLooper.idleMainLooper();
        return login;
    }

    WGLoginActivity openLogin() {
        game.login();
        return open();
    }

    void click(int id) {
        // Each click idles the main looper, so the posted reaction is done before the next step.
        login.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Quick screen -> member login form -> submit. */
    void memberLogin(String account, String password) {
        click(R.id.view_obmevio_login);
        type(R.id.edittext_account, account);
        type(R.id.edittext_password, password);
        // Expects the login screen to be on its quick screen when called.
        click(R.id.button_submit);
    }

    void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Answers the sign-in screen the login screen started. */
    void answer(int requestCode, int resultCode, Intent data) {
        TestServer.answer(shadowOf(login), requestCode, resultCode, data);
    }

    /** Waits for the screen to close and hands its result to the game. */
    ApiResponse result() {
        TestServer.await(login::isFinishing);
        // loginResponse is cleared first so a value left from an earlier login cannot pass.
        game.loginResponse = null;
        // Delivers the screen's result code and data with the original intent, as the system
        // would.
        shadowOf(game).receiveResult(opened.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return game.loginResponse;
    }
}
