/*
 * Builds content URIs for preference access from two base URIs, default and backup, that are read
 * once from PreferenceUris when the provider is constructed. Callers get a UriBuilder from
 * newBuilder(), set its fields through chained setters, then call build(). build() picks the base,
 * appends path and then subPath as segments, and adds a backup query parameter only when a mode
 * other than UNDEFINED was set.
 */
package com.galtenor.assetsonly.preferences.provider;

import android.content.Context;
import android.net.Uri;

import com.galtenor.assetsonly.preferences.backup.BackupType;

class UriProvider {
    private Context context;
    private final Uri defaultUri;
    private final Uri backupUri;

    public UriProvider(Context context) {
        this.context = context;
        defaultUri = PreferenceUris.getDefaultUri(context);
        backupUri = PreferenceUris.getBackupUri(context);
    }

    public UriBuilder newBuilder() {
        return new UriBuilder(context);
    }

    public Uri getDefaultUri() {
        return defaultUri;
    }

    public final class UriBuilder {
        private BackupType.Mode backupType = BackupType.Mode.UNDEFINED;
        private boolean backup;
        private String subPath;
        private String path;

        /**
         * Overwrites the enclosing provider's context, preferring the application context, so
         * every builder created also changes the context handed to later builders.
         */
        public UriBuilder(Context context) {
            if (context.getApplicationContext() != null) {
                UriProvider.this.context = context.getApplicationContext();
            } else {
                UriProvider.this.context = context;
            }
        }

        public Uri build() {
            // A new builder has backup false, so the default base is used unless setBackup(true)
            // was called.
            Uri.Builder builder = (backup ? backupUri : defaultUri).buildUpon();
            if (path != null) {
                builder.appendPath(path);
            }
            // Segments keep this order: path "a" and subPath "b" give base/a/b, and a null part is
            // simply left out.
            if (subPath != null) {
                builder.appendPath(subPath);
            }
            if (backupType != BackupType.Mode.UNDEFINED) {
                // USER yields backup=true and any other defined mode yields backup=false.
                builder.appendQueryParameter("backup", BackupType.Mode.USER.equals(backupType) ? "true" : "false");
            }
            return builder.build();
        }

        public UriBuilder setBackupType(BackupType.Mode backupType) {
            this.backupType = backupType;
            return this;
        }

        public UriBuilder setSubPath(String subPath) {
            this.subPath = subPath;
            return this;
        }

        public UriBuilder setBackup(boolean backup) {
            this.backup = backup;
            return this;
        }

        public UriBuilder setPath(String path) {
            this.path = path;
            return this;
        }
    }
}
