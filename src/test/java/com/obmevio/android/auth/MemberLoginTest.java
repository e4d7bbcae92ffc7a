/*
 * Walks member login flows through the login screen and checks the result the game receives and
 * the forms the server got. The flows are password login with a retry, reusing the remembered
 * account, and login with a given account and hash that shows the simple screen with a background
 * from the expansion file. They also cover registering and the forgotten-password link.
 */
package com.obmevio.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.provider.LoginType;
import com.obmevio.android.example.GameActivity;
import com.obmevio.android.utility.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest extends LoginTestBase {

    @Test
    public void accountLoginThenRememberedAccountLogsInAgain() {
        // The server holds ann with the MD5 of pw, and the login form is expected to send that
        // same hash.
        server.addAccount("ann", StringUtils.md5("pw"));
        agreePolicy();
        long[] ticks = {0};
        // Keeps the latest tick, so the test can check the play timer starts after login.
        WGSDK.get().setOnTickListener(seconds -> ticks[0] = seconds);
        openLogin();
        // Turned, the screen is made again: its restored fragments still log in.
        login = screen.recreate().get();
        memberLogin("ann", "wrong");
        // A wrong password shows the server's message in a dialog and keeps the screen open.
        TestServer.await(() -> "wrong account or password".equals(dialogMessage()));
        assertFalse(login.isFinishing());

        // The form keeps the account, so only the password is typed again.
        type(R.id.edittext_password, "pw");
        click(R.id.button_submit);
        ApiResponse response = result();
        assertTrue(response.isSuccess());
        assertEquals("ObmeVio", response.getData().getType());
        assertEquals(StringUtils.md5("pw"), server.lastForm("auth/login").get("password"));
        assertEquals(LoginType.ObmeVio, user().getLoginType());
        assertEquals(response.getData().getAccessToken(), user().getAccessToken());
        assertEquals("Member: ann, logging in", ShadowToast.getTextOfLatestToast());
        // One simulated second after login gives tick 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ticks[0]);

        // The next login shows the remembered account; tapping it logs in with what was stored.
        openLogin();
        TextView name = login.findViewById(R.id.textview_name);
        assertEquals("ann", name.getText().toString());
        ImageView picture = login.findViewById(R.id.imageview_user_picture);
        // The remembered member account shows the member picture resource.
        assertEquals(R.drawable.btn_circle_obmevio, shadowOf(picture.getDrawable()).getCreatedFromResId());
        click(R.id.textview_name);
        assertTrue(result().isSuccess());
        // Three logins reached the server: the failed one, the correct one, and the
        // remembered-account one, which sent the stored credentials again.
        assertEquals(3, server.paths().stream().filter("auth/login"::equals).count());
    }

    @Test
    public void loginWithPairShowsSimpleScreenAndBackgroundFromExpansionFile() throws Exception {
        server.addAccount("carl", StringUtils.md5("pw"));
        // Not among the assets, the game's background comes from the main expansion file.
        ShadowEnvironment.addExternalDir("sdcard");
        // Main expansion files are named main.<version>.<package>.obb in the app's OBB directory;
        // version 0 is used here.
        File obb = new File(game.getObbDir(), "main.0." + game.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The entry sits under assets with the same name that login receives below as its
            // first argument.
            zip.putNextEntry(new ZipEntry("assets/background"));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 3x2 PNG, so a width of 3 proves the decoded background is this image.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            zip.write(png.toByteArray());
        }

        // Passing an account and a hash opens the simple screen for that account instead of the
        // quick list.
        WGSDK.get().login("background", GameActivity.REQUEST_LOGIN, "carl", StringUtils.md5("pw"));
        open();
        BitmapDrawable background = (BitmapDrawable) ((ImageView) login.findViewById(R.id.imageview_background)).getDrawable();
        assertEquals(3, background.getBitmap().getWidth());
        assertEquals("carl", ((TextView) login.findViewById(R.id.textview_name)).getText().toString());
        // Guest login is hidden but keeps its space, and this layout has no agree button.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.textview_guest_login).getVisibility());
        assertNull(login.findViewById(R.id.button_agree));

        click(R.id.textview_name);
        assertTrue(result().isSuccess());
        // Tapping the name logs in with the account that was passed in.
        assertEquals("carl", server.lastForm("auth/login").get("account"));
    }

    @Test
    public void registerReturnsFirstLoginThenMemberFormLogsIn() {
        agreePolicy();
        openLogin();
        click(R.id.view_obmevio_login);
        click(R.id.textview_register_account);
        type(R.id.edittext_account, "dan");
        type(R.id.edittext_password, "pw");
        click(R.id.button_submit);
        ApiResponse response = result();
        // A new account's first result is marked as a first login, and the password reaches the
        // server hashed.
        assertTrue(response.getData().isFirstLogin());
        assertEquals(StringUtils.md5("pw"), server.lastForm("auth/register").get("password"));

        // Registering the same account again is refused and the form stays.
        openLogin();
        click(R.id.view_obmevio_login);
        click(R.id.textview_register_account);
        type(R.id.edittext_account, "dan");
        type(R.id.edittext_password, "pw");
        click(R.id.button_submit);
        // Registering the same account again shows the server's message and leaves the form open.
        TestServer.await(() -> "account exists".equals(dialogMessage()));
        assertFalse(login.isFinishing());

        // After the header button, the same fields submit a login whose result succeeds and is not
        // a first login.
        click(R.id.button_header);
        type(R.id.edittext_account, "dan");
        type(R.id.edittext_password, "pw");
        click(R.id.button_submit);
        response = result();
        assertTrue(response.isSuccess());
        assertFalse(response.getData().isFirstLogin());
    }

    @Test
    public void forgottenPasswordOpensBrowser() {
        agreePolicy();
        openLogin();
        click(R.id.view_obmevio_login);
        click(R.id.textview_forget_password);
        // The link starts an ACTION_VIEW intent for the forget-password page under the server URL.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "password/forget", browser.getDataString());
    }
}
