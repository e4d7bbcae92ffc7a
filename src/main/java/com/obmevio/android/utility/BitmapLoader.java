/*
 * Loads a bitmap by name, first from the app's assets and then from the APK expansion file. At
 * each source it tries the bare name, then the name with .png, then with .jpg. Any failure ends in
 * null rather than an exception.
 */
package com.obmevio.android.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.obmevio.android.WGSDK;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, String filename) {
        AssetManager am = context.getAssets();
        Bitmap bitmap;
        try {
            // An asset that opens but fails to decode gives null without throwing, so the search
            // stops there and later suffixes are not tried.
            bitmap = decode(am.open(filename));
        } catch (IOException e0) {
            try {
                bitmap = decode(am.open(filename + ".png"));
            } catch (IOException e1) {
                try {
                    bitmap = decode(am.open(filename + ".jpg"));
                } catch (IOException e2) {
                    try {
                        // Expansion entries are looked up under an "assets/" prefix; any exception
                        // from that search yields null.
                        bitmap = loadObbBitmap(context, "assets/" + filename);
                    } catch (Exception e3) {
                        bitmap = null;
                    }
                }
            }
        }
        return bitmap;
    }

    private static Bitmap loadObbBitmap(Context context, String filename) throws Exception {
        try {
            // Checks that the expansion library is present at runtime before touching its classes.
            Class.forName("com.android.vending.expansion.zipfile.APKExpansionSupport");
        } catch (ClassNotFoundException e) {
            Log.e(WGSDK.TAG, "Not support background in obb.");
            return null;
        }
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Opens the main expansion file whose version equals the app's versionCode, with patch
        // version 0.
        ZipResourceFile zipFile = APKExpansionSupport.getAPKExpansionZipFile(context, pi.versionCode, 0);
        Bitmap bitmap = decode(zipFile.getInputStream(filename));
        if (bitmap == null) {
            bitmap = decode(zipFile.getInputStream(filename + ".png"));
        }
        if (bitmap == null) {
            bitmap = decode(zipFile.getInputStream(filename + ".jpg"));
        }
        return bitmap;
    }

    // Decodes, then closes the stream; a missing expansion entry gives a null stream.
    private static Bitmap decode(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return BitmapFactory.decodeStream(stream);
        }
    }
}
