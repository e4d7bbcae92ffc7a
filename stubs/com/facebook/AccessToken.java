// Stand-in for the Facebook SDK's com.facebook.AccessToken; it carries the profile the login returned.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String businessToken;
    private final String name;
    private final String pictureUrl;

    public AccessToken(String userId, String businessToken, String name, String pictureUrl) {
        this.userId = userId;
        this.businessToken = businessToken;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Set by a successful login, cleared (null) by LoginManager.logOut.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Only checks that a token is set; the SDK also requires that it has not expired.
     */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getBusinessToken() {
        return businessToken;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
