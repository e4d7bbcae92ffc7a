// Stand-in for the APK expansion zip library's com.android.vending.expansion.zipfile.ZipResourceFile, on java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    // Later files (the patch) win over earlier ones (the main file).
    private final List<ZipFile> files = new ArrayList<>();

    /**
     * Package-private and opens nothing; the library's public constructor opens the named main
     * file.
     */
    ZipResourceFile() {
    }

    void addPatchFile(File file) throws IOException {
        files.add(0, new ZipFile(file));
    }

    /**
     * Null when no expansion file holds the entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile file : files) {
            ZipEntry entry = file.getEntry(assetPath);
            if (entry != null) {
                return file.getInputStream(entry);
            }
        }
        return null;
    }
}
