/*
 * Exercises social and guest sign-in from the login screen after the policy is agreed. It covers
 * Google and Facebook logins that are first cancelled and then completed, and a game-supplied
 * guest listener that bypasses the SDK flow. It also covers Play Games guest login in its
 * remembered, cached and account-bound cases. Each test clicks a button, answers the started
 * activity with a result intent, then reads the response, the stored user and the forms the stub
 * server received. guestLogins counts guest/login requests, which tells server logins apart from
 * ones served locally.
 */
package com.obmevio.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.obmevio.android.R;
import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.auth.provider.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialGuestLoginTest extends LoginTestBase {

    /**
     * Runs before each test so the login screen opens without the policy step.
     */
    @Before
    public void agree() {
        agreePolicy();
    }

    /**
     * Builds a Play Games sign-in result whose account id comes from the player id, so
     * player("p1") gives account acc-p1 with player p1 and name Pat.
     */
    private static Intent player(String playerId) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, "acc-" + playerId)
                .putExtra(GoogleSignIn.EXTRA_PLAYER_ID, playerId)
                .putExtra(GoogleSignIn.EXTRA_PLAYER_NAME, "Pat")
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code");
    }

    private long guestLogins() {
        // Counts every request the stub server recorded on guest/login, duplicates included.
        return server.paths().stream().filter("guest/login"::equals).count();
    }

    @Test
    public void googleCancelThenSignInThenRememberedTapSignsInAgain() {
        openLogin();
        click(R.id.view_google_login);
        // A cancelled Google result must leave the screen open and show no error dialog.
        answer(1002, Activity.RESULT_CANCELED, new Intent());
        assertFalse(login.isFinishing());
        assertNull(dialogMessage());

        click(R.id.view_google_login);
        answer(1002, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "gina@example.com")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "file:///none.png"));
        ApiResponse response = result();
        assertEquals("Google", response.getData().getType());
        // The email from the sign-in result is forwarded in the auth/social form.
        assertEquals("gina@example.com", server.lastForm("auth/social").get("email"));
        assertEquals(LoginType.Google, user().getLoginType());
        assertEquals("Gina", user().getDisplayName());
        assertEquals("file:///none.png", user().getPictureUrl());

        openLogin();
        ImageView badge = login.findViewById(R.id.imageview_sub_picture);
        // The remembered login shows the Google badge, and tapping the remembered name starts a
        // fresh Google sign-in activity.
        assertEquals(R.drawable.btn_circle_google, shadowOf(badge.getDrawable()).getCreatedFromResId());
        click(R.id.textview_name);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(login).peekNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void facebookCancelThenLogin() {
        // Clears the current Facebook token so the button starts from no signed-in session.
        AccessToken.setCurrentAccessToken(null);
        openLogin();
        click(R.id.view_fb_login);
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());

        click(R.id.view_fb_login);
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ID, "f1").putExtra(LoginManager.EXTRA_BUSINESS_TOKEN, "biz")
                .putExtra(LoginManager.EXTRA_NAME, "Fay").putExtra(LoginManager.EXTRA_PICTURE_URL, "file:///fay.png"));
        ApiResponse response = result();
        assertEquals("Facebook", response.getData().getType());
        // The response reports the type as Facebook while the form sends lowercase facebook.
        assertEquals("facebook", server.lastForm("auth/social").get("type"));
        assertEquals("Fay", user().getDisplayName());
        assertEquals("file:///fay.png", user().getPictureUrl());
    }

    @Test
    public void gameGuestListenerTakesOver() {
        // The listener sets the guest id itself, so no SDK response is produced. result() is null
        // and the screen ends with RESULT_CANCELED, while the user still becomes guest G-game.
        WGSDK.get().setGuestLoginClickListener(callback -> callback.setGuestId("G-game"));
        openLogin();
        click(R.id.textview_guest_login);
        assertNull(result());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(LoginType.Guest, user().getLoginType());
        assertEquals("G-game", user().getAccount());
    }

    @Test
    public void guestPlayGamesLoginThenCachedRememberedGuest() {
        openLogin();
        click(R.id.textview_guest_login);
        assertEquals(login.getString(R.string.wgstring_guest_warning_message), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Signed in without a Play Games player: the failed player request is shown.
        answer(1003, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "acc"));
        assertEquals("4: No Play Games player signed in", dialogMessage());

        click(R.id.textview_guest_login);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        answer(1003, Activity.RESULT_OK, player("p1"));
        ApiResponse response = result();
        // The server's guest id doubles as platform uid, and the Play Games player id is passed on
        // as the access token.
        String guestId = response.getData().getGuestId();
        assertEquals(guestId, response.getData().getPlatformUid());
        assertEquals("p1", response.getData().getAccessToken());
        assertEquals(guestId, user().getAccount());

        // Within 8 hours the remembered guest comes back without the server.
        openLogin();
        click(R.id.textview_name);
        // A repeat guest login shows a different warning text than the first one.
        assertEquals(login.getString(R.string.wgstring_guest_warning_twice_message), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        answer(1003, Activity.RESULT_OK, player("p1"));
        response = result();
        assertEquals(guestId, response.getData().getPlatformUid());
        assertTrue(response.getData().isPlayedGame());
        // Of three flows only the second reached guest/login. The first had no player, and the
        // remembered one was served without the server, so the count is 1.
        assertEquals(1, guestLogins());
    }

    @Test
    public void boundGuestShowsBindWarningOpeningMemberForm() throws Exception {
        // Another device made p2 a guest and bound it to an account.
        String guestId = ApiServices.getInstance().getGuestService()
                .playerLogin("google", "{\"playerId\":\"p2\"}").execute().body().getData().getGuestId();
        ApiServices.getInstance().getAuthService().bindGuest(guestId, "bound", "x").execute();

        openLogin();
        click(R.id.textview_guest_login);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        answer(1003, Activity.RESULT_OK, player("p2"));
        String bindWarning = login.getString(R.string.wgstring_guest_bind_warning_message);
        // The bind warning comes after a server round trip, so the test polls instead of asserting
        // at once.
        TestServer.await(() -> bindWarning.equals(dialogMessage()));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the warning opens the member form, recognised by its register link.
        assertNotNull(login.findViewById(R.id.textview_register_account));

        // Now marked played: the next try warns without asking the server.
        ShadowAlertDialog.reset();
        // Leaves the member form through the header button so the guest button can be clicked
        // again.
        click(R.id.button_header);
        click(R.id.textview_guest_login);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        answer(1003, Activity.RESULT_OK, player("p2"));
        assertEquals(bindWarning, dialogMessage());
        // Two hits: one from the setup call and one from the first UI attempt; this attempt added
        // none.
        assertEquals(2, guestLogins());
        // The played guest has no id: saving it again must not fail.
        ShadowAlertDialog.reset();
        click(R.id.textview_guest_login);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        answer(1003, Activity.RESULT_OK, player("p2"));
        assertEquals(bindWarning, dialogMessage());
        // The third attempt again ends on the warning with the screen still open.
        assertFalse(login.isFinishing());
    }
}
