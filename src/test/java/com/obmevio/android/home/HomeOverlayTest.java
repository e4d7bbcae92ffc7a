/*
 * Tests the floating home button that WGSDK places over GameActivity's content, and the menu it
 * opens. setUp starts the stub server with a share URL and waits until the SDK has fetched it, so
 * each test begins with settings loaded. Helpers take the button as the first ImageView child of
 * the content view and find visible TextViews by text across the decor view. They drive taps and
 * drags with synthetic touch events, then idle the main looper so posted UI work runs before
 * assertions. Tests cover placement and drag-to-trash, server-switched menu items and listeners,
 * member pages, share, guest binding and freeze questions.
 */
package com.obmevio.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.provider.LoginType;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.example.GameActivity;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeOverlayTest {

    private AccountServer server;
    private GameActivity activity;
    /**
     * Listener log compared as an ordered list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.start();
        server.shareUrl("https://example.com/game");
        activity = Robolectric.setupActivity(GameActivity.class);
        // Waits until the share URL has arrived so share tests have a link.
        TestServer.await(() -> WGSDK.get().getFacebookShareUrl() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void floatButtonShowsHidesAndDropsInTrash() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button().getLayoutParams();
        // The default widget from GameActivity, set up with "right", sits right and vertically
        // centred.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, params.gravity);
        WGSDK.get().removeWidget();
        assertNull(button());
        WGSDK.get().addWidget(6, "left", "top");
        params = (FrameLayout.LayoutParams) button().getLayoutParams();
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, params.gravity);
        // The first argument divides the width: 470 / 6 is 78 by integer division.
        assertEquals(470 / 6, params.width);
        WGSDK.get().setHalfEnable(false);
        // Disabling hides the button as GONE without removing it from content.
        assertEquals(View.GONE, button().getVisibility());
        WGSDK.get().setHalfEnable(true);

        // Dragging shows the trash band; a drop away from it keeps the button where it went.
        touch(MotionEvent.ACTION_DOWN, 20, 200);
        // A move from y 200 to 300 adds a second content child, the trash band, which the drop
        // removes again.
        touch(MotionEvent.ACTION_MOVE, 40, 300);
        assertEquals(2, content().getChildCount());
        touch(MotionEvent.ACTION_UP, 40, 300);
        assertEquals(1, content().getChildCount());
        // Translation follows the drag distance: 300 minus 200 gives 100.
        assertEquals(100f, button().getTranslationY(), 0.1);
        // A drop on the trash band at the top hides it.
        touch(MotionEvent.ACTION_DOWN, 40, 300);
        // Dragging to y 10 reaches the trash band at the top, so the drop removes the button from
        // content.
        touch(MotionEvent.ACTION_MOVE, 40, 10);
        touch(MotionEvent.ACTION_UP, 40, 10);
        assertNull(button());
    }

    @Test
    public void menuFollowsSettingsAndListeners() {
        // Server menu settings for the next activity; with them isEnable(1) turns false and no
        // Share item appears.
        server.menu(1, 0);
        // A new activity is started so the SDK loads the changed settings.
        activity = Robolectric.setupActivity(GameActivity.class);
        TestServer.await(() -> !WGSDK.get().isEnable(1));
        WGSDK.get().setCafeClickListener(() -> heard.add("cafe"));
        WGSDK.get().setHomeClickListener(() -> heard.add("home"));
        tap();
        // While the menu is open the button is removed from content.
        assertNull(button());
        assertNull(find("Share"));
        click("Account");
        // Without a login, Account only shows the not-logged-in dialog.
        assertEquals(str(R.string.wgstring_not_login), dialogMessage());
        click("Cafe");
        click("Close");
        assertNull(find("Cafe"));
        assertNotNull(button());

        tap();
        // The back key on the container closes the menu, as clickHome does below.
        activity.findViewById(R.id.container).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(find("Cafe"));
        tap();
        WGSDK.get().clickHome();
        assertNull(find("Cafe"));
        assertNotNull(button());
        // Cafe and home listeners fired once each; Close and back added nothing.
        assertEquals(Arrays.asList("cafe", "home"), heard);
    }

    @Test
    public void memberPagesAndShare() {
        // Saves a member login directly, so member pages open without the login screen.
        user().saveLogin(LoginType.ObmeVio, "alice", StringUtils.md5("pw"));
        WGSDK.get().setShareClickListener(() -> heard.add("share"));
        tap();
        click("Account");
        assertNotNull(find(user().getAccountTypeName()));
        // A member account gets no bind button.
        assertEquals(View.GONE, activity.findViewById(R.id.button_bind).getVisibility());
        click("Back");
        click("User info");
        assertNotNull(find("alice"));
        click("Back");
        click("Record");
        assertNotNull(find(str(R.string.wgstring_record)));
        click("Back");

        click("Share");
        assertEquals(Arrays.asList("share"), heard);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        // The share intent carries the URL from setUp as its link extra.
        assertEquals("https://example.com/game", shared.getStringExtra("link"));

        // Without the settings there is no link: the game still hears the tap.
        server.stop();
        // This activity starts with the server already stopped, so its settings fetch cannot
        // succeed.
        activity = Robolectric.setupActivity(GameActivity.class);
        WGSDK.get().setShareClickListener(() -> heard.add("share"));
        tap();
        click("Share");
        assertEquals(Arrays.asList("share", "share"), heard);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void guestBindsMemberAccountAtServer() {
        // The listener supplies guest id G42, so clickGuestLogin makes the user a guest with that
        // id.
        WGSDK.get().setGuestLoginClickListener(callback -> callback.setGuestId("G42"));
        WGSDK.get().setBindAccountListener((oldId, newId, token) -> heard.addAll(Arrays.asList(oldId, newId, token)));
        WGSDK.get().clickGuestLogin();
        assertTrue(user().isGuest());
        tap();
        click("User info");
        // Confirms the dialog a guest sees on User info, which leads to the bind form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the form show before its fields are filled.
        idle();
        ((EditText) activity.findViewById(R.id.edittext_account)).setText("bob");
        ((EditText) activity.findViewById(R.id.edittext_password)).setText("secret");
        activity.findViewById(R.id.button_submit).performClick();
        // The bind listener adds three values, so size 3 means it has run.
        TestServer.await(() -> heard.size() == 3);

        Map<String, String> form = server.lastForm("auth/bind");
        assertEquals("G42", form.get("guestId"));
        // The password reaches the server as its md5 hash, not as typed.
        assertEquals(StringUtils.md5("secret"), form.get("password"));
        assertEquals(LoginType.ObmeVio, user().getLoginType());
        assertEquals("bob", user().getAccount());
        assertEquals("G42", heard.get(0));
        // The first listener argument is the old guest id and the third is the new access token.
        assertEquals(user().getAccessToken(), heard.get(2));
        assertNotNull(button());
    }

    @Test
    public void freezeQuestionIsSubmittedThenBlocked() {
        user().saveLogin(LoginType.ObmeVio, "alice", StringUtils.md5("pw"));
        tap();
        click("Frozen account");
        String question = activity.getResources().getStringArray(R.array.wgstring_freeze_questions)[1];
        click(question);
        EditText text = (EditText) activity.findViewById(R.id.edittext_question);
        assertEquals(question, text.getText().toString());
        text.setText("Unfreeze me");
        activity.findViewById(R.id.button_send).performClick();
        // A successful submit sets an unfreeze time, which the test polls for.
        TestServer.await(() -> user().getUnfreezeTime() > 0);

        Map<String, String> form = server.lastForm("question/submit");
        // Index 1 of the question list is sent as questionId 2, so the ids are one-based.
        assertEquals("2", form.get("questionId"));
        assertEquals("Unfreeze me", form.get("content"));
        assertEquals(str(R.string.wgstring_request_question_success), dialogMessage());
        tap();
        click("Frozen account");
        // A second visit shows a blocking message instead of the form.
        assertEquals(str(R.string.wgstring_freeze_question_action), dialogMessage());
    }

    private UserContext user() {
        return WGSDK.get().getUserContext();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private ViewGroup content() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private View button() {
        // Only the first ImageView child counts; null once the button is gone.
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof ImageView) {
                return content().getChildAt(i);
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are 0; only action and coordinates vary.
        button().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap() {
        // Down and up at the same point make a tap, not a drag; idle then runs what the tap
        // posted, such as opening the menu.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    private View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // isShown skips hidden views, so a label on a closed page does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search returning the first match in child order.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text) {
        // Throws NullPointerException when no visible view has the text, which fails the test.
        find(text).performClick();
        idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
