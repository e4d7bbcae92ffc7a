// Stand-in for the resource-update SDK's entry (com.galtenor.assetsonly.LebianSdk), reached by reflection from LebianApi.
package com.galtenor.assetsonly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads copy the host's assets into files/lebian; a ".full" marker there means the full
 * resources are present. getTotalSize(Context, boolean) is left out, so LebianApi falls back for it.
 */
public class LebianSdk {
    private static boolean downloadOpen = true;
    private static boolean loadAnim;
    private static boolean updated;

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "lebian");
        dir.mkdirs();
        return dir;
    }

    private static void checkOpen() {
        if (!downloadOpen) {
            throw new IllegalStateException("download closed");
        }
    }

    public static PackageInfo getHostPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static void queryUpdate(Context context, IQueryUpdateCallback callback, String tag) {
        callback.onResult(isDownloadFinished(context) ? 0 : 1, tag);
    }

    public static boolean afterUpdate() {
        return updated;
    }

    public static void downloadFullRes(Context context) throws IOException {
        checkOpen();
        OutputStream out = new FileOutputStream(new File(dir(context), ".full"));
        out.write(Long.toString(System.currentTimeMillis()).getBytes());
        out.close();
        updated = true;
    }

    public static void openDownload(Context context) {
        downloadOpen = true;
    }

    public static void closeDownload(Context context) {
        downloadOpen = false;
    }

    public static boolean isDownloadFinished(Context context) {
        return new File(dir(context), ".full").exists();
    }

    public static void getDownloadProportion(Context context, IDownloadProportionCallback callback) {
        callback.onProportion(getCurrentDlSize(context), getTotalSize(context));
    }

    public static void showDownloadRemainingRes(Context context) {
        Log.i("LebianSdk", "remaining " + (getTotalSize(context) - getCurrentDlSize(context)) + " bytes, anim " + loadAnim);
    }

    public static int singleFileDownload(Context context, String filename) throws IOException {
        checkOpen();
        InputStream in = context.getAssets().open(filename);
        File target = new File(dir(context), filename);
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return 0;
    }

    public static void openShowLoadAnimImmediately(Context context) {
        loadAnim = true;
    }

    public static void closeShowLoadAnimImmediately(Context context) {
        loadAnim = false;
    }

    public static long getCurrentDlSize(Context context) {
        return size(dir(context));
    }

    // The files' bytes under a folder, subfolders included.
    private static long size(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += size(child);
        }
        return size;
    }

    /** The host APK's size: the full package this SDK would fetch. */
    public static long getTotalSize(Context context) {
        return new File(context.getPackageCodePath()).length();
    }

    public static boolean isSmallPkg(Context context) {
        return !isDownloadFinished(context);
    }

    public static void twiceLoad(Context context) {
        updated = false;
    }
}
