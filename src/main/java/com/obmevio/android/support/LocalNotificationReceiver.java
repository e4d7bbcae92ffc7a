/*
 * Broadcast receiver with two roles. On boot completion before Android O, it starts
 * LocalNotificationService and reschedules the notifications cached under NOTIFICATION_CACHE_KEY
 * with their remaining delay. Any other broadcast is treated as a due alarm whose extras describe
 * one notification. That notification is re-armed if repeating, removed from the cache, and posted
 * unless the app is in the foreground and the notification did not ask to show then. Tapping it
 * opens AndroidNativeProxy carrying the original alarm intent; remove is also used by
 * LocalNotificationController when cancelling.
 */
package com.obmevio.android.support;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.d("ObmeVioNative", "Notification received Intent action: " + intent.getAction());

    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      Log.d("ObmeVioNative", "Device Boot Complete! It's time to start Local Notification Service");

      // From Android O on, the boot broadcast returns here, so no service is started and nothing
      // is rescheduled.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        return;
      }

      context.startService(new Intent(context, LocalNotificationService.class));

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      String notificationsCollectionStr = preferences.getString("NOTIFICATION_CACHE_KEY", "");
      // The cache key is removed before the loop, so an entry whose fields fail to parse below is
      // not kept.
      preferences.edit().remove("NOTIFICATION_CACHE_KEY").apply();
      JSONArray notificationsCollection = null;

      if (!notificationsCollectionStr.isEmpty()) {
        try {
          notificationsCollection = new JSONArray(notificationsCollectionStr);
        } catch (JSONException e) {
          Log.w("ObmeVioNative", e.getMessage());
        }
      } else {
        notificationsCollection = new JSONArray();
      }
      int secondsDelay;
      if (notificationsCollection != null) {
        for (int i = 0; i < notificationsCollection.length(); i++) {
          try {
            JSONObject notify = notificationsCollection.getJSONObject(i);

            int initialDelay = notify.getInt("SECONDS_DELAY");

            int scheduleTime = notify.getInt("SCHEDULE_TIME");
            // Current time in epoch seconds, compared against SCHEDULE_TIME plus SECONDS_DELAY as
            // the due time.
            int currentTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000L);

            // An overdue notification fires after 1 second. Example: one scheduled at 1000 with a
            // delay of 60 is due at 1060. At 1030 it is rescheduled in 30 seconds; at 1100 it is
            // rescheduled in 1 second.
            if (initialDelay + scheduleTime < currentTime) {
              secondsDelay = 1;
            } else {
              secondsDelay = initialDelay + scheduleTime - currentTime;
            }

            Log.d("ObmeVioNative", "The Local Notification will be rescheduled in " + secondsDelay + " seconds");

            // Each listed field must be present with the right type. A missing or mistyped field
            // throws JSONException, which skips only that entry.
            LocalNotificationService.sendNotification(context, 
              notify.getString("TITLE_KEY"), 
              notify.getString("MESSAGE_KEY"), 
              secondsDelay, 
              notify.getInt("ID_KEY"), 
              notify.getString("ICON_NAME"), 
              notify.getString("SOUND_NAME"), 
              notify.getBoolean("VIBRATION"), 
              notify.getBoolean("SHOW_IF_APP_FOREGROUND"), 
              notify.getBoolean("REPEATING_KEY"), 
              notify.getInt("REPEAT_DELAY_KEY"), 
              notify.getString("LARGE_ICON"), 
              notify.getString("BIG_PICTURE"), 
              notify.getString("COLOR"), 
              notify.getInt("WAKE_LOCK_TIME"));
          }
          catch (JSONException e)
          {
            Log.w("ObmeVioNative", e.getMessage());
          }
        }
      }
    }
    else {
      // Extras are read without checks: a missing int gives 0, a missing boolean false, and a
      // missing string null.
      Bundle bundle = intent.getExtras();
      String title = bundle.getString("TITLE_KEY");
      String message = bundle.getString("MESSAGE_KEY");
      int notificationID = bundle.getInt("ID_KEY");
      String iconName = bundle.getString("ICON_NAME");
      String soundName = bundle.getString("SOUND_NAME");
      boolean vibration = bundle.getBoolean("VIBRATION");
      boolean showIfAppIsForeground = bundle.getBoolean("SHOW_IF_APP_FOREGROUND");
      boolean repeating = bundle.getBoolean("REPEATING_KEY");
      int repeatDelay = bundle.getInt("REPEAT_DELAY_KEY");
      String largeIconName = bundle.getString("LARGE_ICON");
      String bigPicture = bundle.getString("BIG_PICTURE");
      String color = bundle.getString("COLOR");
      int wakeLockTime = bundle.getInt("WAKE_LOCK_TIME");

      // The next repeat is armed before the notification is posted. It reuses this same intent and
      // request code, so FLAG_UPDATE_CURRENT replaces the earlier pending alarm for this id.
      // repeatDelay counts seconds. Below KitKat neither branch runs, so no repeat is set.
      if (repeating) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, repeatDelay);

        PendingIntent pending = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // From M on, setExactAndAllowWhileIdle lets the alarm fire even while the device is idle
        // in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
        }
      }

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      String notificationsCollectionStr = preferences.getString("NOTIFICATION_CACHE_KEY", "");
      JSONArray notificationsCollection = null;

      if (!notificationsCollectionStr.isEmpty()) {
        try {
          notificationsCollection = new JSONArray(notificationsCollectionStr);
        } catch (JSONException e) {
          Log.w("ObmeVioNative", e.getMessage());
        }
      } else {
        notificationsCollection = new JSONArray();
      }

      // Every cached entry with this id is dropped, walking backwards so each removal leaves
      // unvisited indices intact. This happens for repeating notifications too.
      if (notificationsCollection != null) {
        for (int i = notificationsCollection.length() - 1; i >= 0; i--) {
          try {
            JSONObject notify = notificationsCollection.getJSONObject(i);
            if (notify.getInt("ID_KEY") == notificationID) {
              Log.d("ObmeVioNative", "Remove Local Notification: " + notify.toString());

              notificationsCollection = remove(i, notificationsCollection);
            }
          } catch (JSONException e) {
            Log.w("ObmeVioNative", e.getMessage());
          }
        }

        Log.d("ObmeVioNative", "Schedule Local Notification collection:\n" + notificationsCollection.toString());

        preferences.edit().putString("NOTIFICATION_CACHE_KEY", notificationsCollection.toString()).apply();
      }

      // Posting is skipped only when the app is in the foreground and the notification did not ask
      // to be shown then.
      if ((showIfAppIsForeground) || (!isForegroundRunning(context))) {
        NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The original alarm intent travels as the "bundle" extra, so AndroidNativeProxy and
        // requestCurrentAppLaunchNotificationId can read its ID_KEY. SINGLE_TOP with CLEAR_TOP
        // reuses a proxy already on top instead of stacking another.
        Intent resultIntent = new Intent(context, AndroidNativeProxy.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("bundle", intent);
        resultIntent.setAction(LocalNotificationController.OPEN_ACTION);

        // Using the notification id as request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is posted again.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 
          notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int iconID = R.mipmap.ic_launcher;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has this name, which leaves the launcher icon
        // as the fallback.
        int resourceId = resources.getIdentifier(iconName, "drawable", 
          context.getPackageName());

        if (resourceId != 0) {
          iconID = resourceId;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(iconID).setContentTitle(title).setContentText(message);

        if (!TextUtils.isEmpty(color)) {
          // The color string holds four decimal components separated by "|", taken in Color.argb
          // order: alpha, red, green, blue, each 0 to 255. For example, "255|0|128|255". Fewer
          // tokens throw NoSuchElementException, and non-numbers throw NumberFormatException.
          StringTokenizer tokenizer = new StringTokenizer(color, "|");
          builder.setColor(Color.argb(Integer.parseInt(tokenizer.nextToken()), 
            Integer.parseInt(tokenizer.nextToken()), 
            Integer.parseInt(tokenizer.nextToken()), 
            Integer.parseInt(tokenizer.nextToken())));
        }

        if (!TextUtils.isEmpty(bigPicture)) {
          try {
            // bigPicture is Base64 image data without line wrapping. Any exception while decoding
            // it falls back to the same big-text style used when no picture is given.
            byte[] decodeByte = Base64.decode(bigPicture, Base64.NO_WRAP);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodeByte, 0, 
              decodeByte.length);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(decodedByte).setBigContentTitle(title).setSummaryText(message));
          } catch (Exception e) {
            Log.d("ObmeVioNative", "Failed to set Local Notification Big Picture");
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
          }
        } else {
          builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        resourceId = resources.getIdentifier(largeIconName, "drawable", 
          context.getPackageName());

        if (resourceId != 0) {
          Bitmap icon = BitmapFactory.decodeResource(resources, resourceId);

          builder.setLargeIcon(icon);
        }

        // There are three sound cases. The literal "SOUND_SILENT" gives lights only. A name
        // matching a raw resource plays that file with default lights. Anything else falls back to
        // the default sound plus lights.
        if ("SOUND_SILENT".equals(soundName)) {
          builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        }
        else {
          resourceId = resources.getIdentifier(soundName, "raw", 
            context.getPackageName());

          if (resourceId != 0) {
            Uri soundPath = Uri.parse("android.resource://" + 
              context.getPackageName() + "/" + resourceId);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            builder.setSound(soundPath);
          } else {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
          }
        }

        // The pattern alternates wait and vibrate durations in milliseconds, starting with a wait:
        // 250 ms pause, 500 ms buzz, 250 ms pause, 500 ms buzz. An empty pattern means no
        // vibration.
        if (vibration)
          builder.setVibrate(new long[] { 250L, 500L, 250L, 500L });
        else {
          builder.setVibrate(new long[0]);
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, 
          context.getClass().getName());

        // The timeout is in milliseconds, so the lock releases itself after wakeLockTime without
        // an explicit release call.
        wakeLock.acquire(wakeLockTime);

        builder.setContentIntent(resultPendingIntent);
        try
        {
          // Posting with the same id replaces the earlier notification with that id. A failure
          // while building or posting is only logged.
          notificationMgr.notify(notificationID, builder.build());
        } catch (Exception e) {
          Log.e("ObmeVioNative", e.getMessage(), e);
        }
        Log.d("ObmeVioNative", "LocalNotificationReceiver - Notification Scheduled");
      }
    }
  }

  /**
   * Returns a new array without the entry at index, because the entries are copied out through
   * asList rather than edited in place. Callers must use the returned array.
   */
  public static JSONArray remove(int index, JSONArray from)
  {
    List<JSONObject> objs = asList(from);
    objs.remove(index);

    JSONArray ja = new JSONArray();
    for (Object obj : objs) {
      ja.put(obj);
    }

    return ja;
  }

  /**
   * Entries that are not JSON objects are skipped, so the list can be shorter than the array.
   */
  private static List<JSONObject> asList(JSONArray ja)
  {
    int len = ja.length();
    ArrayList<JSONObject> result = new ArrayList<>(len);
    for (int i = 0; i < len; i++)

    {
      JSONObject obj = ja.optJSONObject(i);
      if (obj != null) {
        result.add(obj);
      }
    }
    return result;
  }

  /**
   * Reports true when any running process at foreground importance lists this app's package. A
   * null process list counts as not in the foreground.
   */
  private static boolean isForegroundRunning(Context context) {
    ActivityManager activityManager = 
      (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
    if (procInfos != null)
    {
      for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          for (String activeProcess : processInfo.pkgList) {
            if (activeProcess.equals(context.getPackageName())) return true;
          }
        }
      }
    }
    return false;
  }
}
