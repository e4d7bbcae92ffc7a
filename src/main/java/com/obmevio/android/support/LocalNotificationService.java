/*
 * Schedules a local notification as a wake-up alarm and records it in shared preferences. A call
 * to sendNotification first appends the full parameter set, plus the time of scheduling, to a JSON
 * array kept under NOTIFICATION_CACHE_KEY. It then packs the same values into extras of a
 * broadcast Intent for LocalNotificationReceiver and registers that Intent with AlarmManager. The
 * notification ID serves both as the ID_KEY extra and as the PendingIntent request code, which
 * ties each cached entry to its alarm. The Service part does no scheduling of its own: it cannot
 * be bound and only logs when started.
 */
package com.obmevio.android.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends Service {
    /**
     * SharedPreferences key in the default preferences file. Its value is a JSON array string
     * holding one object per call to cacheNotification; entries are appended here and none are
     * removed.
     */
    public static final String NOTIFICATION_CACHE_KEY = "NOTIFICATION_CACHE_KEY";

    /**
     * Overload for callers without a Context. It uses the application context of the launcher
     * activity found through NativeUtility, so that activity must be available at the time of the
     * call.
     */
    public static void sendNotification(String title,
                                        String message,
                                        int seconds,
                                        int notification_id, 
                                        String icon, 
                                        String sound,
                                        boolean vibration,
                                        boolean showIfAppForeground,
                                        boolean repeating,
                                        int repeatDelay,
                                        String largeIcon,
                                        String bigPicture,
                                        String color,
                                        int wakeLockTime)
    {
        sendNotification(
                NativeUtility.getApplicationContext(),
                title,
                message,
                seconds,
                notification_id,
                icon,
                sound,
                vibration,
                showIfAppForeground,
                repeating,
                repeatDelay,
                largeIcon,
                bigPicture,
                color,
                wakeLockTime);

    }

    /**
     * seconds is the delay from now until the alarm, and repeatDelay is the repeat interval in
     * seconds. The cache is written before the alarm is set, so the entry exists even if
     * scheduling later throws.
     */
    public static void sendNotification(Context context,
                                         String title, 
                                         String message, 
                                         int seconds, 
                                         int notification_id, 
                                         String icon, 
                                         String sound,
                                         boolean vibration,
                                         boolean showIfAppForeground,
                                         boolean repeating,
                                         int repeatDelay,
                                         String largeIcon,
                                         String bigPicture,
                                         String color,
                                         int wakeLockTime)
    {
        Log.d("ObmeVioNative","LocalNotificationService - send notification");
        cacheNotification(
                context,
                title,
                message,
                seconds,
                notification_id,
                icon,
                sound,
                vibration,
                showIfAppForeground,
                repeating,
                repeatDelay,
                largeIcon,
                bigPicture,
                color,
                wakeLockTime);
        
        // The extra keys match those in the cache objects, except that the cache also stores
        // SECONDS_DELAY and SCHEDULE_TIME. Any reader of either must use these exact strings.
        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra("TITLE_KEY", title);
        notificationIntent.putExtra("MESSAGE_KEY", message);
        notificationIntent.putExtra("ID_KEY", notification_id);
        notificationIntent.putExtra("ICON_NAME", icon);
        notificationIntent.putExtra("SOUND_NAME", sound);
        notificationIntent.putExtra("VIBRATION", vibration);
        notificationIntent.putExtra("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
        notificationIntent.putExtra("REPEATING_KEY", repeating);
        notificationIntent.putExtra("REPEAT_DELAY_KEY", repeatDelay);
        notificationIntent.putExtra("LARGE_ICON", largeIcon);
        notificationIntent.putExtra("BIG_PICTURE", bigPicture);
        notificationIntent.putExtra("COLOR", color);
        notificationIntent.putExtra("WAKE_LOCK_TIME", wakeLockTime);

        // Absolute trigger time is the current wall-clock time plus the delay, since RTC_WAKEUP
        // expects a time based on System.currentTimeMillis. For example, seconds = 30 gives now +
        // 30 000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds);
        
        // The request code is notification_id, used with FLAG_UPDATE_CURRENT. Scheduling again
        // with the same ID yields a matching PendingIntent whose extras are overwritten, and
        // AlarmManager replaces the earlier alarm for it. cacheNotification still appends a second
        // entry with that ID.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notification_id, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From API 23 the alarm may fire during Doze, and from API 19 exact delivery has to be
        // requested explicitly. On these two branches the alarm fires once, with repeating and
        // repeatDelay passed on only as extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), contentIntent);

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), contentIntent);
        }
        else if(repeating)
        {
            // Below API 19 a repeating alarm is set, with repeatDelay converted to milliseconds
            // (60 becomes 60 000). The int product overflows once repeatDelay exceeds about 2 147
            // 483 seconds.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatDelay * 1000, contentIntent);
        }
        else
        {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), contentIntent);
        }

        Log.d("ObmeVioNative","Local Notification was set with id: " + notification_id);
    }

    /**
     * Performs a read-modify-write of the cached JSON array. An empty stored string starts a new
     * array. A stored string that fails to parse leaves array null, so nothing is written: the new
     * entry is lost and the old string stays. If any put throws, obj is not added, but the array
     * is still written back unchanged.
     */
    private static void cacheNotification(Context context,
                                          String title,
                                          String message,
                                          int seconds,
                                          int notification_id,
                                          String icon,
                                          String sound,
                                          boolean vibration,
                                          boolean showIfAppForeground,
                                          boolean repeating,
                                          int repeatDelay,
                                          String largeIcon,
                                          String bigPicture,
                                          String color,
                                          int wakeLockTime)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationCache = prefs.getString(NOTIFICATION_CACHE_KEY, "");

        JSONArray array = null;
        if (!notificationCache.isEmpty())
        {
            try
            {
                array = new JSONArray(notificationCache);
            }
            catch (JSONException e)
            {
                Log.w("ObmeVioNative", e.getMessage());
            }
        }
        else
        {
            array = new JSONArray();
        }

        if (array != null) {

            JSONObject obj = new JSONObject();

            try {

                obj.put("TITLE_KEY",title);
                obj.put("MESSAGE_KEY",message);
                obj.put("SECONDS_DELAY",seconds);
                obj.put("ID_KEY",notification_id);
                obj.put("ICON_NAME",icon);
                obj.put("SOUND_NAME",sound);
                obj.put("VIBRATION",vibration);
                obj.put("SHOW_IF_APP_FOREGROUND",showIfAppForeground);
                obj.put("REPEATING_KEY",repeating);
                obj.put("REPEAT_DELAY_KEY",repeatDelay);
                obj.put("LARGE_ICON",largeIcon);
                obj.put("BIG_PICTURE",bigPicture);
                obj.put("COLOR",color);
                obj.put("WAKE_LOCK_TIME", wakeLockTime);

                // Wall-clock seconds at scheduling time, truncated from milliseconds; for example,
                // 1 700 000 000 123 ms becomes 1 700 000 000. Together with SECONDS_DELAY this
                // fixes the intended trigger time.
                int currentTimeInSeconds = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                Log.d("ObmeVioNative","Current schedule time (in seconds): " + currentTimeInSeconds);
                obj.put("SCHEDULE_TIME", currentTimeInSeconds);

                array.put(obj);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("ObmeVioNative", "Schedule Local Notifications collection:\n" + array.toString());
            // apply() writes asynchronously, so the new value is not guaranteed to be on disk when
            // this method returns.
            prefs.edit().putString(NOTIFICATION_CACHE_KEY, array.toString()).apply();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ObmeVioNative","LocalNotificationService Started");
        // No work is done per start; the return value, and with it the restart policy, is left to
        // the Service default.
        return super.onStartCommand(intent, flags, startId);
    }
}
