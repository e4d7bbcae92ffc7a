/*
 * Tests WGSDK's share calls against a freshly started server and the Facebook ShareDialog. Each
 * test calls a share method with the shared callback, then answers the dialog's request with
 * TestServer.answer. The intent that answer returns is read as the one that opened the dialog, so
 * its extras show what was sent. The outcome string written by the callback shows which callback
 * path ran. The picker tests first answer request 1008 with the chosen URIs, and only then does
 * the dialog appear.
 */
package com.obmevio.android.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.obmevio.android.TestServer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.example.GameActivity;
import com.obmevio.stubserver.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AccountServer server;
    private ShadowActivity shadow;
    /**
     * Stays null until a callback runs; each callback overwrites it with "success <postId>",
     * "cancel" or "error <message>".
     */
    private String outcome;

    private final FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        public void onSuccess(Sharer.Result result) {
            // String concatenation turns a missing post id into "success null", as sharePickedOne
            // expects.
            outcome = "success " + result.getPostId();
        }

        public void onCancel() {
            outcome = "cancel";
        }

        public void onError(FacebookException error) {
            outcome = "error " + error.getMessage();
        }
    };

    @Before
    public void setUp() {
        server = TestServer.start();
        shadow = shadowOf(Robolectric.setupActivity(GameActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shareLink() {
        WGSDK.get().shareLink(Uri.parse("https://example.com/game"), callback);
        // The result data carries the post id "post1", so the callback sets outcome to "success
        // post1".
        Intent dialog = TestServer.answer(shadow, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post1"));
        assertEquals("https://example.com/game", dialog.getStringExtra(ShareDialog.EXTRA_LINK));
        assertEquals("success post1", outcome);
    }

    @Test
    public void shareFiles() {
        WGSDK.get().shareMedia(new Uri[]{Uri.parse("/sdcard/a.jpg"), Uri.parse("file:///sdcard/b.mp4")}, callback);
        // A cancel with no data must reach onCancel and not onError.
        Intent dialog = TestServer.answer(shadow, ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("photo:file:///sdcard/a.jpg", "video:file:///sdcard/b.mp4"),
                dialog.getStringArrayListExtra(ShareDialog.EXTRA_MEDIA));
        assertEquals("cancel", outcome);
    }

    @Test
    public void sharePickedOne() {
        // With no media given, share opens the picker (1008), and a single pick comes back as the
        // intent's data URI.
        WGSDK.get().share(null, callback);
        TestServer.answer(shadow, 1008, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/c.png")));
        // An OK answer with no data still counts as success, with a null post id.
        Intent dialog = TestServer.answer(shadow, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("photo:file:///sdcard/c.png"), dialog.getStringArrayListExtra(ShareDialog.EXTRA_MEDIA));
        assertEquals("success null", outcome);
    }

    @Test
    public void sharePickedSeveral() {
        // Several picks come back as ClipData items rather than as the intent's data.
        WGSDK.get().shareMedia(null, callback);
        ClipData picks = ClipData.newRawUri(null, Uri.parse("file:///sdcard/d.mp4"));
        // This file is expected to be left out of the shared list while the other picks keep their
        // order, as the assertion below shows.
        picks.addItem(new ClipData.Item(Uri.parse("file:///sdcard/notes.xyz")));
        picks.addItem(new ClipData.Item(Uri.parse("file:///sdcard/e.jpg")));
        Intent data = new Intent();
        data.setClipData(picks);
        TestServer.answer(shadow, 1008, Activity.RESULT_OK, data);
        // An error extra turns even a RESULT_OK answer into onError, with the extra's text as the
        // message.
        Intent dialog = TestServer.answer(shadow, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "offline"));
        assertEquals(Arrays.asList("video:file:///sdcard/d.mp4", "photo:file:///sdcard/e.jpg"),
                dialog.getStringArrayListExtra(ShareDialog.EXTRA_MEDIA));
        assertEquals("error offline", outcome);
    }
}
