/*
 * Hides the soft keyboard for an activity, support fragment or window, and checks or requests
 * runtime permissions. The hide overloads funnel down to the Window version, which needs a focused
 * view to obtain a window token. requestPermissions checks against the activity but requests
 * through a framework fragment. Results therefore arrive in that fragment's callback, where
 * allGranted can evaluate them.
 */
package com.obmevio.android.utility;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class InputPermissions {
    public static void hideSoftInput(Activity activity) {
        if (activity != null) {
            hideSoftInput(activity.getWindow());
        }
    }

    public static void hideSoftInput(Fragment fragment) {
        // A fragment not yet attached returns a null activity, which the Activity overload
        // ignores.
        hideSoftInput(fragment.getActivity());
    }

    public static void hideSoftInput(@Nullable Window window) {
        if (window != null) {
            View view = window.getCurrentFocus();
            // Without a focused view there is no window token, so nothing is hidden.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static boolean requestPermissions(Activity activity,
                                             android.app.Fragment fragment,
                                             int requestCode) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        return requestPermissions(activity, fragment, permissions, requestCode);
    }

    // Returns true if all permissions are already granted; otherwise requests them and returns false
    public static boolean requestPermissions(Activity activity,
                                             android.app.Fragment fragment,
                                             String[] permissions,
                                             int requestCode) {
        boolean ret = true;
        // Stops at the first permission not granted; the whole array, including entries already
        // granted, is then requested.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        if (!ret) {
            FragmentCompat.requestPermissions(fragment, permissions, requestCode);
        }
        return ret;
    }

    /**
     * An empty array yields true, since no result fails the check.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean ret = true;
        for (int result : grantResults) {
            if (result != PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        return ret;
    }
}
