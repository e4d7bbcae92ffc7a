/*
 * String helpers for file names.
 */
package com.obmevio.android.utility;

public final class FileUtils {

    private FileUtils() {
    }

    // "clip.MP4" gives "mp4"; a name without a dot gives "".
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", and "name." gives ""
        // because the substring starts at the end.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }
}
