/*
 * Helper activity with two jobs, chosen in onStart. When it is opened from a local notification
 * (the OPEN_ACTION intent built by LocalNotificationReceiver), it dismisses that notification,
 * starts the app's launch activity and finishes. When it is started by
 * startPermissionRequestProxy, it asks the system for the listed permissions. It then reports the
 * permissions and grant results through NativeUtility.sendMessage in onRequestPermissionsResult
 * before finishing. The intent of the latest start is kept in a static field so
 * LocalNotificationController can later read which notification launched the app.
 */
package com.obmevio.android.support;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class AndroidNativeProxy extends Activity
  implements ActivityCompat.OnRequestPermissionsResultCallback
{
  private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
  private static final String TASK_ID = "TASK_ID";
  private static final String PERMISSIONS_LIST = "PERMISSIONS_LIST";
  private static final int REQUEST_PERMISSIONS_TASK = 4;
  /**
   * Overwritten on every onStart, so it holds the intent of the most recent start, not the first
   * one.
   */
  private static Intent startIntent;

  @Override
  protected void onStart()
  {
    startIntent = getIntent();

    Log.d("ObmeVioNative", "AndroidNativeProxy onStart");
    super.onStart();
    if ((startIntent != null) &&
      (LocalNotificationController.OPEN_ACTION.equals(startIntent.getAction())))
    {
      Log.d("ObmeVioNative", "Application started via Local Notification click");

      // The "bundle" extra is the original alarm intent that LocalNotificationReceiver attached.
      // Its ID_KEY is the id the notification was posted with, so cancelling that id clears it
      // from the tray. Without the extra, id 0 is cancelled.
      int notificationId = 0;
      Intent intent = startIntent.getParcelableExtra("bundle");

      if (intent != null) {
        notificationId = intent.getIntExtra("ID_KEY", 0);

        Log.d("ObmeVioNative", "Local Notification id: " + notificationId);
      }

      NotificationManager notificationMgr = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

      notificationMgr.cancel(notificationId);

      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
        getPackageName());

      if (launchIntent != null) {
        startActivity(launchIntent);
      }

      finish();
    } else {
      int task = getIntent().getIntExtra(TASK_ID, -1);
      Log.d("ObmeVioNative", "AndroidNativeProxy onStart " + task);

      switch (task) {
        case REQUEST_PERMISSIONS_TASK:
          String permissionsList = 
            getIntent().getStringExtra(PERMISSIONS_LIST);

          String[] permissions = NativeUtility.stringToArray(permissionsList);
          for (int i = 0; i < permissions.length; i++) {
            Log.d("ObmeVioNative", "Asking for permission: " + permissions[i]);
          }

          // The activity stays open while the system dialog is shown, and finishes only in
          // onRequestPermissionsResult.
          ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
          break;
        // Any other task has nothing to do here.
        default:
          finish();
      }
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    Log.d("ObmeVioNative", "AndroidNativeProxy onStop");
  }

  public static Intent getStartIntent()
  {
    return startIntent;
  }

  /**
   * Launched from the activity returned by NativeUtility.getLauncherActivity. The list string is
   * split back into an array by NativeUtility.stringToArray in onStart.
   */
  public static void startPermissionRequestProxy(String permissionsList) {
    Intent intent = new Intent(NativeUtility.getLauncherActivity(), 
      AndroidNativeProxy.class);
    intent.putExtra(TASK_ID, REQUEST_PERMISSIONS_TASK);
    intent.putExtra(PERMISSIONS_LIST, permissionsList);
    NativeUtility.getLauncherActivity().startActivity(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    Log.d("ObmeVioNative", "onRequestPermissionsResult");
    // Both arrays go out as one string: the permission list and the grant list, joined by the
    // "|%|" separator, in the order the system returned them.
    NativeUtility.sendMessage("PermissionsManager", "OnPermissionsResult", 
      NativeUtility.arrayToString(permissions) + "|%|" + NativeUtility.arrayToString(grantResults));
    finish();
  }
}
