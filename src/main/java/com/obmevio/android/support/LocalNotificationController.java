/*
 * Singleton that schedules and cancels local notifications and reports which notification launched
 * the app. Scheduling is handed straight to LocalNotificationService. Cancelling edits the JSON
 * array of pending notifications kept in default shared preferences under NOTIFICATION_CACHE_KEY,
 * which is the same cache LocalNotificationReceiver reads and rewrites, and then removes the
 * matching alarm. The launch id is read from the intent AndroidNativeProxy stored in its last
 * onStart, so it only reflects a notification launch after that activity has started.
 */
package com.obmevio.android.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationController
{
  private static LocalNotificationController instance = null;

  /**
   * These names match the literal strings that the receiver and the proxy use for intent extras
   * and cached JSON fields. Changing a value here does not change those literals.
   */
  public static final String ID_KEY = "ID_KEY";

  public static final String TITLE_KEY = "TITLE_KEY";
  public static final String MESSAGE_KEY = "MESSAGE_KEY";
  public static final String REPEATING_KEY = "REPEATING_KEY";
  public static final String LARGE_ICON = "LARGE_ICON";
  public static final String BIG_PICTURE = "BIG_PICTURE";
  public static final String REPEAT_DELAY_KEY = "REPEAT_DELAY_KEY";
  public static final String ICON_NAME = "ICON_NAME";
  public static final String OPEN_ACTION = "com.obmevio.android.support.intent.OPEN";

  public static final String SOUND_NAME = "SOUND_NAME";
  public static final String SOUND_SILENT = "SOUND_SILENT";
  public static final String VIBRATION = "VIBRATION";
  public static final String SHOW_IF_APP_FOREGROUND = "SHOW_IF_APP_FOREGROUND";
  public static final String COLOR = "COLOR";
  public static final String WAKE_LOCK_TIME = "WAKE_LOCK_TIME";

  public static final String SECONDS_DELAY = "SECONDS_DELAY";
  public static final String SCHEDULE_TIME = "SCHEDULE_TIME";

  /**
   * Created lazily on the first call, with no locking.
   */
  public static LocalNotificationController getInstance()
  {
    if (instance == null) {
      instance = new LocalNotificationController();
    }
    return instance;
  }

  private LocalNotificationController()
  {
  }

  public void requestCurrentAppLaunchNotificationId()
  {
    Intent intent = AndroidNativeProxy.getStartIntent();

    // -1 is reported when the app was not opened from a notification: there is no start intent, it
    // has no extras, or its "bundle" lacks ID_KEY.
    int notificationId = -1;

    if ((intent != null) && (intent.getExtras() != null)) {
      Log.d("ObmeVioNative", "AndroidNativeProxy start Intent " + intent.toString());
      // The extra is the receiver's original alarm intent, so the id is read from that nested
      // intent rather than from the start intent itself.
      if ((intent.hasExtra("bundle")) && 
        (((Intent)intent.getParcelableExtra("bundle")).hasExtra("ID_KEY"))) {
        notificationId = ((Intent)intent.getParcelableExtra("bundle")).getIntExtra("ID_KEY", 0);
      }

    }

    // The id is sent as decimal text, for example "-1" or "42".
    NativeUtility.sendMessage("AndroidNotificationManager", 
      "OnNotificationIdLoadedEvent", Integer.toString(notificationId));
  }

  /**
   * Only forwards to LocalNotificationService; nothing is cached here, and the seconds value is
   * passed on unchanged.
   */
  public void scheduleNotification(String title, String msg, int seconds, int id, String iconName, String soundName, boolean vibration, boolean showIfAppIsForeground, boolean repeating, int repeatDelay, String largeIcon, String bigPicture,

    String color, int wakeLockTime)
  {
    LocalNotificationService.sendNotification(title, msg, seconds, id, iconName, soundName, vibration, showIfAppIsForeground, repeating, repeatDelay, largeIcon, bigPicture, color, wakeLockTime);

    Log.d("ObmeVioNative", "LocalNotificationController scheduleNotification with id: " + id);
  }

  public void cancelNotification(int id)
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NativeUtility.getApplicationContext());
    String notificationsCollectionStr = preferences.getString("NOTIFICATION_CACHE_KEY", "");
    JSONArray notificationsCollection = null;
    // A missing or empty cache gives an empty array. A malformed one leaves the array null, which
    // skips the cache rewrite below but still cancels the alarm.
    if (!notificationsCollectionStr.isEmpty()) {
      try {
        notificationsCollection = new JSONArray(notificationsCollectionStr);
      } catch (JSONException e) {
        Log.w("ObmeVioNative", e.getMessage());
      }
    } else {
      notificationsCollection = new JSONArray();
    }

    if (notificationsCollection != null) {
      // Walking from the end means that removing index i only shifts entries already visited.
      // Every entry with a matching id is removed, not just the first.
      for (int i = notificationsCollection.length() - 1; i >= 0; i--) {
        try {
          JSONObject notify = notificationsCollection.getJSONObject(i);
          if (notify.getInt("ID_KEY") == id) {
            Log.d("ObmeVioNative", "Remove Local Notification: " + notify.toString());

            notificationsCollection = LocalNotificationReceiver.remove(i, notificationsCollection);
          }
        } catch (JSONException e) {
          Log.w("ObmeVioNative", e.getMessage());
        }
      }

      preferences.edit().putString("NOTIFICATION_CACHE_KEY", notificationsCollection.toString()).apply();
    }

    Intent notificationIntent = new Intent(NativeUtility.getApplicationContext(), LocalNotificationReceiver.class);
    AlarmManager alarmManager = (AlarmManager)NativeUtility.getLauncherActivity().getSystemService(Context.ALARM_SERVICE);
    // AlarmManager matches pending intents by request code and by the intent's target and action,
    // not its extras. This bare intent therefore finds an alarm registered for this receiver with
    // request code id. Only the pending alarm is cancelled; a notification already posted stays on
    // screen.
    PendingIntent broadcast = PendingIntent.getBroadcast(NativeUtility.getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    alarmManager.cancel(broadcast);

    Log.d("ObmeVioNative", "LocalNotificationController cancelNotification with id: " + id);
  }
}
