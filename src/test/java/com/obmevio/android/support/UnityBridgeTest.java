/*
 * Tests the static bridge classes that Unity calls: PermissionsManager through AndroidNativeProxy,
 * PopUpsManager dialogs, SocialGate's LINE share, SystemCompat's device state, and Testin
 * start-up. Each answer goes back to Unity as a message stored in UnityPlayer.messages, keyed by
 * object name. sent() reads those messages only after the main looper has run its pending work.
 * setUp points UnityPlayer at a fresh activity and clears the messages, so counts start at zero in
 * every test.
 */
package com.obmevio.android.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

import cn.testin.analysis.data.TestinDataApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
    }

    private static String sent(String object) {
        // The bridges may post their answers to the main looper, so it is drained before the last
        // message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.last(object);
    }

    @Test
    public void permissionsThroughProxy() {
        // Robolectric grants nothing by default, so the check is false until the grant below.
        assertFalse(PermissionsManager.checkForPermission(CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionsManager.checkForPermission(CAMERA));
        assertFalse(PermissionsManager.shouldShowRequestPermissionRationale(AUDIO));

        // Permissions are joined with "|" and are requested through AndroidNativeProxy rather than
        // from the game activity.
        PermissionsManager.requestPermissions(CAMERA + "|" + AUDIO);
        Intent start = shadowOf(game).getNextStartedActivity();
        AndroidNativeProxy proxy = Robolectric.buildActivity(AndroidNativeProxy.class, start).setup().get();
        assertArrayEquals(new String[]{CAMERA, AUDIO}, shadowOf(proxy).getLastRequestedPermission().requestedPermissions);
        // Result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. The reply lists the names,
        // then "%", then the results in the same order: CAMERA|AUDIO|%|0|-1.
        proxy.onRequestPermissionsResult(123, new String[]{CAMERA, AUDIO}, new int[]{0, -1});
        assertEquals(CAMERA + "|" + AUDIO + "|%|0|-1", sent("PermissionsManager"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void popUps() {
        PopUpsManager.ShowMessage("Title", "Message", "OK", 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A positive click reports "0".
        assertEquals("0", sent("AndroidPopUp"));

        PopUpsManager.ShowDialog("Title", "Question", "Yes", "No", 3);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A negative click reports "1".
        assertEquals("1", sent("AndroidPopUp"));

        PopUpsManager.ShowDialog("Title", "Question", "Yes", "No", 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Dismissing with back reports "1", the same as the negative button.
        assertEquals("1", sent("AndroidPopUp"));
        // Three dialogs have given three messages in all, so each dialog sends exactly one.
        assertEquals(3, UnityPlayer.messages.size());
        assertFalse(dialog.isShowing());

        PopUpsManager.ShowMessage("Title", "Message", "OK", 2);
        // HideCurrentPopup dismisses the dialog most recently shown, without a button press.
        PopUpsManager.HideCurrentPopup();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lineShare() throws Exception {
        SocialGate.StartLineShare("Play with me", // a 1x1 PNG
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        Intent share = shadowOf(game).getNextStartedActivity();
        // The share intent targets LINE's package directly rather than opening a chooser.
        assertEquals("jp.naver.line.android", share.getComponent().getPackageName());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri saved = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The decoded image must be saved where the content resolver can open it; reading one byte
        // proves the stream is not empty.
        assertTrue(game.getContentResolver().openInputStream(saved).read() != -1);

        // Input that is not valid base64 starts no activity and logs an error under the
        // "ObmeVioNative" tag.
        SocialGate.StartLineShare("Play with me", "not base64!");
        assertNull(shadowOf(game).getNextStartedActivity());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ObmeVioNative");
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
    }

    @Test
    public void deviceState() {
        SystemCompat.RegisterBatteryChanged();
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A level of 45 on a scale of 100 is reported as 45 / 100 = "0.45".
        assertEquals("0.45", sent("AndroidSystemCompat"));

        SystemCompat.RegisterConnectivity();
        SystemCompat.RegisterConnectivityChanged();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network, the connectivity broadcast reports "-1".
        assertEquals("-1", sent("AndroidSystemCompat"));
        game.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        assertEquals("1,2", sent("AndroidSystemCompat"));

        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance leaves the type names unset, so they are written into the
        // fields that getTypeName and getSubtypeName return.
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        shadowOf(cm).setActiveNetworkInfo(lte);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lte));
        // The main looper is drained so that SystemCompat has finished handling the broadcast
        // before the getters are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The fields are joined with "|"; for this info the last one is null.
        assertEquals("true|MOBILE|LTE|null", SystemCompat.GetNetworkInfo());
        // The update also records when the info was taken, so the timestamp is no longer zero.
        assertTrue(SystemCompat.GetTimestampOfInfo() > 0);

        SystemCompat.SetText("copied");
        assertEquals("copied", SystemCompat.GetText());

        SystemCompat.OpenSettingsPage(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The application details page is opened with a "package:" URI for the game's own package.
        assertEquals("package:" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(application = TestinApplication.class)
    public void testinInitAtAppStart() {
        assertSame(RuntimeEnvironment.getApplication(), TestinDataApi.context);
        assertEquals("YOUR_TESTIN_APP_KEY", TestinDataApi.appKey);
        // All four collection switches must be on.
        assertTrue(TestinDataApi.config.crash && TestinDataApi.config.anr
            && TestinDataApi.config.logCat && TestinDataApi.config.userSteps);
    }
}
