/*
 * A plain holder that Gson fills from the settings JSON by field name. Missing numbers read as 0,
 * flags as false, and lists and strings as null; only the cache block gets a fallback.
 */
package com.obmevio.android.api.response;

import java.util.List;

/**
 * The game's settings. The cache block holds times (seconds) when the server last changed its
 * role map and purchases.
 */
public class CdnResponse {

    private List<Integer> menu;
    private String env;
    private Cache cache;
    private boolean log;
    private int policyVersion;
    private boolean multiRole;
    private String facebookShareUrl;

    public List<Integer> getMenu() {
        return menu;
    }

    public String getEnv() {
        return env;
    }

    public Cache getCache() {
        // WGSDK reads the block unchecked; a missing one means "never changed".
        return cache != null ? cache : new Cache();
    }

    public boolean isLog() {
        return log;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isMultiRole() {
        return multiRole;
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    /**
     * Both times are plain numbers from the server; missing ones read 0.
     */
    public static class Cache {

        private long roleIdMap;
        private long purchase;

        public long getRoleIdMap() {
            return roleIdMap;
        }

        public long getPurchase() {
            return purchase;
        }
    }
}
