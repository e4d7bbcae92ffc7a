package com.galtenor.assetsonly.preferences.provider;

import android.content.Context;
import android.net.Uri;

/**
 * Base content URIs of the app's preference provider, derived from the package name so each app
 * gets its own authority.
 */
public class PreferenceUris {
    public static Uri getDefaultUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".preferences/");
    }

    public static Uri getBackupUri(Context context) {
        return Uri.withAppendedPath(getDefaultUri(context), "backup");
    }
}
