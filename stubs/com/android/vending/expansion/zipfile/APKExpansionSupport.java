// Stand-in for the APK expansion zip library's com.android.vending.expansion.zipfile.APKExpansionSupport.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens <obb dir>/main.<mainVersion>.<package>.obb, then patch.<patchVersion>.<package>.obb on
     * top when patchVersion > 0. Null when neither file exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        File obbDir = context.getObbDir();
        String packageName = context.getPackageName();
        ZipResourceFile zip = null;
        // The library skips main when mainVersion is not above zero; this stub always looks for
        // main.
        String[] names = {"main." + mainVersion, patchVersion > 0 ? "patch." + patchVersion : null};
        for (String name : names) {
            File file = obbDir == null || name == null ? null : new File(obbDir, name + "." + packageName + ".obb");
            if (file != null && file.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile();
                }
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}
