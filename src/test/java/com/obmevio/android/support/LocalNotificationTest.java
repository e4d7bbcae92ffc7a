/*
 * Tests local notifications scheduled through LocalNotificationManager's static calls. Those calls
 * get their context from UnityPlayer.currentActivity, so setUp sets that field first. Scheduling
 * stores an entry under NOTIFICATION_CACHE_KEY in the default shared preferences and sets an exact
 * wake-up alarm. The tests fire that alarm by passing its saved intent to
 * LocalNotificationReceiver by hand. They then tap the notification by starting AndroidNativeProxy
 * with its content intent, and finally read the launch id sent back to Unity. The second test
 * covers cancelling one notification, hiding all of them and the boot broadcast.
 */
package com.obmevio.android.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Activity game;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // A plain Activity is enough to supply the context.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // This must be set before any manager call, because those calls take no context of their
        // own.
        UnityPlayer.currentActivity = game;
        alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String cache() {
        // This returns an empty string when nothing has been cached, so the contains checks simply
        // fail.
        return PreferenceManager.getDefaultSharedPreferences(game).getString("NOTIFICATION_CACHE_KEY", "");
    }

    private static void schedule(String id, boolean repeating) {
        // With these values, the assertions below expect a 60 s first delay, a 30 s repeat, the
        // launcher icon in place of the unknown icon name, and Color.RED from "255|255|0|0".
        LocalNotificationManager.ScheduleLocalNotification("Title", "Text", "60", id, "no_such_icon", "SOUND_SILENT",
            "true", "true", repeating, 30, "", "", "255|255|0|0", 10);
    }

    @Test
    public void scheduleFireTapAndReportLaunchId() {
        schedule("7", true);
        // The id is passed as the string "7" but is expected in the cached JSON as the number 7.
        assertTrue(cache().contains("\"ID_KEY\":7"));
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.isAllowWhileIdle() && alarm.getType() == AlarmManager.RTC_WAKEUP);
        // Rounding absorbs the milliseconds spent between scheduling and this check. For example,
        // a trigger 59 998 ms ahead gives 59.998 s, which rounds to 60.
        assertEquals(60, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0));

        // The alarm fires: the receiver shows it, drops the cache entry and re-arms the repeat.
        new LocalNotificationReceiver().onReceive(game, shadowOf(alarm.operation).getSavedIntent());
        // The string id "7" is expected to become the notification id 7.
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_launcher, shown.icon);
        assertEquals(Color.RED, shown.color);
        assertEquals(4, shown.vibrate.length);
        // Firing removes the cache entry even for a repeating notification.
        assertFalse(cache().contains("\"ID_KEY\":7"));
        alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The re-armed alarm uses the 30 s repeat interval rather than the 60 s first delay.
        assertEquals(30, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0));

        // The tap opens the proxy: it cancels the notification and opens the launch activity.
        ComponentName launcher = new ComponentName(game, "com.obmevio.android.example.GameActivity");
        // A launcher activity with a MAIN/LAUNCHER filter must be registered, or the package
        // manager has no launch activity for the proxy to open.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The proxy is created from the tap's saved intent, which is the same intent the
        // notification would send.
        AndroidNativeProxy proxy = Robolectric.buildActivity(AndroidNativeProxy.class, tap).setup().get();
        assertNull(shadowOf(notifications).getNotification(7));
        assertEquals(launcher, shadowOf(proxy).getNextStartedActivity().getComponent());
        assertTrue(proxy.isFinishing());
        LocalNotificationManager.RequestCurrentAppLaunchNotificationId();
        // The launch id is reported to the "AndroidNotificationManager" object as the string "7".
        assertEquals("7", UnityPlayer.last("AndroidNotificationManager"));
    }

    @Test
    public void cancelHideAllAndBoot() {
        schedule("8", false);
        schedule("9", false);
        LocalNotificationManager.CancelLocalNotification("8");
        assertFalse(cache().contains("\"ID_KEY\":8"));
        // Cancelling 8 removes both its cache entry and its alarm, which leaves only the alarm for
        // 9.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The only remaining alarm belongs to 9, so firing it posts exactly one notification.
        new LocalNotificationReceiver().onReceive(game, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(1, shadowOf(notifications).size());
        LocalNotificationManager.HideAllNotifications();
        assertEquals(0, shadowOf(notifications).size());

        // From API 26 on, boot reschedules nothing and keeps the cache.
        schedule("10", false);
        // This alarm is cancelled first, so the null check after the boot broadcast proves that
        // boot scheduled nothing new.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        // A snapshot taken before the boot broadcast, so the cache can be compared afterwards.
        String cached = cache();
        new LocalNotificationReceiver().onReceive(game, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(cached, cache());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
