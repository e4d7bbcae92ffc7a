// Stand-in for the support-v13 library's android.support.v13.app.FragmentCompat (not served at any version).
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    /**
     * The result comes back through the fragment's own onRequestPermissionsResult.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        // This always calls Fragment.requestPermissions, which exists only from API 23. The
        // library's FragmentCompat checks the SDK level first and reports results itself on older
        // devices.
        fragment.requestPermissions(permissions, requestCode);
    }
}
