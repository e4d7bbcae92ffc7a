/*
 * Only an enum of three backup modes; UNDEFINED is the one that is not a defined mode.
 */
package com.galtenor.assetsonly.preferences.backup;

/**
 * Who a stored preference is backed up for; UriProvider turns a defined mode into its "backup"
 * query parameter.
 */
public class BackupType {
    public enum Mode {
        UNDEFINED,
        USER,
        NONE
    }
}
