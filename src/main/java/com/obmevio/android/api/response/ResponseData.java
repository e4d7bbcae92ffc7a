/*
 * Holds the fields of a server answer's data block as a Serializable bean. Gson fills it from
 * JSON, the setters patch single fields, and the nested Builder makes one locally with only type,
 * guest id, platform uid, password, access token and played flag. Anything the Builder does not
 * set stays null, 0 or false.
 */
package com.obmevio.android.api.response;

import java.io.Serializable;

/**
 * The "data" block of an ApiResponse. Field names are the JSON names. Times are in seconds.
 */
public class ResponseData implements Serializable {

    private String type;
    private String guestId;
    private String platformUid;
    private String password;
    private String accessToken;
    private String refreshToken;
    private long accessTokenExpired;
    private boolean playedGame;
    private boolean firstLogin;
    private String serverCode;
    private long unfreezeTime;

    // The game reads type, platformUid, password, accessToken and playedGame from the login result.
    public String getType() {
        return type;
    }

    /**
     * The setters change this object in place, so every holder of the same instance sees the
     * change.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public void setPlatformUid(String platformUid) {
        this.platformUid = platformUid;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getAccessTokenExpired() {
        return accessTokenExpired;
    }

    public boolean isPlayedGame() {
        return playedGame;
    }

    public void setPlayedGame(boolean playedGame) {
        this.playedGame = playedGame;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getServerCode() {
        return serverCode;
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public static class Builder {

        /**
         * Each Builder wraps a single instance: build returns that same object, so setters called
         * after build still change it, and a second build hands back the same one.
         */
        private final ResponseData data = new ResponseData();

        public Builder setType(String type) {
            data.type = type;
            return this;
        }

        public Builder setGuestId(String guestId) {
            data.guestId = guestId;
            return this;
        }

        public Builder setPlatformUid(String platformUid) {
            data.platformUid = platformUid;
            return this;
        }

        public Builder setPassword(String password) {
            data.password = password;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            data.accessToken = accessToken;
            return this;
        }

        public Builder setPlayedGame(boolean playedGame) {
            data.playedGame = playedGame;
            return this;
        }

        public ResponseData build() {
            return data;
        }
    }
}
