/*
 * Static entry points that take string arguments, convert them and hand them to the
 * LocalNotificationController singleton; HideAllNotifications instead clears all notifications
 * this app has posted. Integer fields throw NumberFormatException on non-numeric text.
 * Boolean.parseBoolean yields true only for "true" in any letter case, so text such as "1" or
 * "yes" means false.
 */
package com.obmevio.android.support;

import android.app.NotificationManager;
import android.content.Context;

public class LocalNotificationManager
{
  public static void RequestCurrentAppLaunchNotificationId()
  {
    LocalNotificationController.getInstance().requestCurrentAppLaunchNotificationId();
  }

  public static void ScheduleLocalNotification(String title, String message, String seconds, String id, String iconName, String SoundIfSilent, String vibration, String showIfAppIsForeground, boolean repeating, int repeatDelay, String largeIconName, String bigPicture, String color, int wakeLockTime)
  {
    LocalNotificationController.getInstance().scheduleNotification(title, message, 
      Integer.parseInt(seconds), Integer.parseInt(id), iconName, SoundIfSilent, Boolean.parseBoolean(vibration), 
      Boolean.parseBoolean(showIfAppIsForeground), repeating, repeatDelay, largeIconName, bigPicture, color, wakeLockTime);
  }

  public static void CancelLocalNotification(String id)
  {
    LocalNotificationController.getInstance().cancelNotification(Integer.parseInt(id));
  }

  public static void HideAllNotifications() {
    NotificationManager notificationMgr = (NotificationManager)NativeUtility.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    notificationMgr.cancelAll();
  }
}
