/*
 * Checks how the provider's builder composes content URIs. An empty builder gives only the root.
 * Path and sub-path are joined by slashes. setBackup(true) puts a backup segment before the path.
 * The backup mode becomes a backup query flag, true for USER and false for NONE.
 */
package com.galtenor.assetsonly.preferences.provider;

import static org.junit.Assert.assertEquals;

import com.galtenor.assetsonly.preferences.backup.BackupType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriProviderTest {
    @Test
    public void buildsBasePathSubPathAndBackupQuery() {
        UriProvider uris = new UriProvider(RuntimeEnvironment.getApplication());
        String base = "content://com.obmevio.android.preferences/";
        assertEquals(base, uris.newBuilder().build().toString());
        assertEquals(base + "prefs/key?backup=true", uris.newBuilder().setPath("prefs").setSubPath("key")
            .setBackupType(BackupType.Mode.USER).build().toString());
        assertEquals(base + "backup/prefs?backup=false", uris.newBuilder().setBackup(true).setPath("prefs")
            .setBackupType(BackupType.Mode.NONE).build().toString());
    }
}
