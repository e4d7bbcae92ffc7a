/*
 * Holds one guest's id, the time it was last set and a played flag as plain fields that Gson can
 * write and read; setting the id always stamps the current time.
 */
package com.obmevio.android.api.model;

/**
 * What this device remembers of a Play Games player for one game: the guest id the server gave,
 * when it was given, and whether the guest already played. UserContext stores it as JSON.
 */
public class CachedGuest {

    // A guest id is trusted without asking the server for this long after it was set.
    private static final long FRESH_MILLIS = 8 * 60 * 60 * 1000L;

    private String roleId;
    private long roleIdTime;
    private boolean played;

    public String getGuestId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        // Example: an id set at time T ms stays fresh until T + 28,800,000, which is eight hours
        // later.
        this.roleIdTime = System.currentTimeMillis();
    }

    public boolean isGamePlayed() {
        return played;
    }

    /**
     * Changing played leaves the time alone.
     */
    public void setPlayed(boolean played) {
        this.played = played;
    }

    /**
     * In ms; 0 + 8 hours (long past) when no id was ever set.
     */
    public long getExpireTime() {
        return roleIdTime + FRESH_MILLIS;
    }

    @Override
    public String toString() {
        return "CachedGuest{roleId=" + roleId + ", roleIdTime=" + roleIdTime + ", played=" + played + "}";
    }
}
