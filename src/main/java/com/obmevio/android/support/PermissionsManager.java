/*
 * Wraps ActivityCompat permission checks against the current activity and its application context.
 * A permission request, given as one permissionsList string, is passed on to AndroidNativeProxy.
 */
package com.obmevio.android.support;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionsManager
{
    public static boolean checkForPermission(String permission)
    {
        return ActivityCompat.checkSelfPermission(NativeUtility.getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(String permission)
    {
        // Needs the activity itself, not the application context.
        return ActivityCompat.shouldShowRequestPermissionRationale(NativeUtility.getLauncherActivity(),
                permission);
    }

    public static void requestPermissions(String permissionsList)
    {
        AndroidNativeProxy.startPermissionRequestProxy(permissionsList);
    }
}
