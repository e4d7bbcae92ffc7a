/*
 * Holds the signed-in user's state in memory and writes every change through to encrypted shared
 * preferences, so the account, tokens, role ids, pending purchase consumers and times survive
 * restarts. There are two stores: a per-user one, wiped on logout, and a global one for policy
 * agreement and per-game play info, which outlives logout. The constructor loads all fields once
 * and creates the Google, Games and Facebook helpers that the login screens drive. After that,
 * reads come from memory, and each setter updates memory first, then saves with apply.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;
import com.obmevio.android.GsonHolder;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.model.CachedGuest;
import com.obmevio.android.billing.Consumer;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserContext {

    /**
     * Used to resolve string resources in getAccountTypeName.
     */
    private Context context;

    private LoginType loginType;
    private String account, password, userName, pictureUrl;
    private String zone, phone;
    private String accessToken, refreshToken;
    /**
     * Absolute expiry in epoch seconds; 0 means not set.
     */
    private long accessTokenExpiry;
    /**
     * Server date of the last daily login check, compared as an exact string; empty means no check
     * has been done since the last save or logout.
     */
    private String loginContinueDate;
    /**
     * Role ids keyed by a pair of strings. It is rebuilt from roleIdEntries at start-up, so both
     * must change together, through putRoleId or by clearing both.
     */
    private Map<Pair<String, String>, String> roleIdMap = new HashMap<>();
    private long mapModifyTime;
    /**
     * Saved form of roleIdMap, one string per entry in the form first,second,roleId. The three
     * parts must not contain commas, because loading splits on them.
     */
    private Set<String> roleIdEntries;
    private long lastPurchaseTime;
    private long unfreezeTime;

    /**
     * Keyed by game code and kept in the global store, so it survives logout.
     */
    private Map<String, CachedGuest> gamePlayInfos;

    /**
     * Keyed by order id, kept in the per-user store and emptied on logout.
     */
    private Map<String, Consumer> consumers;

    private String agreeTimestamp;
    /**
     * -1 until some policy version has been agreed.
     */
    private int policyVersion;

    private SharedPreferences prefs;
    private SharedPreferences globalPrefs;

    private GamesLoginHelper gamesLoginHelper;
    private GoogleLoginHelper googleLoginHelper;
    private FacebookLoginHelper facebookLoginHelper;

    public UserContext(Context context, String serverClientId, CallbackManager callbackManager) {
        this.context = context;

        // The Games helper is built only when a server client id is given; otherwise
        // getGamesHelper returns null.
        if (!TextUtils.isEmpty(serverClientId)) {
            gamesLoginHelper = new GamesLoginHelper(context, serverClientId);
        }
        googleLoginHelper = new GoogleLoginHelper(context);
        facebookLoginHelper = new FacebookLoginHelper(callbackManager);

        prefs = new SecurePreferences(context, "PREFS_PASSWORD_PLACEHOLDER", "wg_user_prefs");
        // A missing key reads as 0, which maps to Unknow and so means logged out.
        loginType = LoginType.fromCode(prefs.getInt(keyLoginType, 0));
        account = prefs.getString(keyAccount, "");
        password = prefs.getString(keyPassword, "");
        userName = prefs.getString(keyName, "");
        pictureUrl = prefs.getString(keyPicture, "");
        zone = prefs.getString(keyZone, "");
        phone = prefs.getString(keyPhone, "");
        accessToken = prefs.getString(keyAccessToken, "");
        refreshToken = prefs.getString(keyRefreshToken, "");
        accessTokenExpiry = prefs.getLong(keyTokenExpired, 0);
        loginContinueDate = prefs.getString(keyLoginContinue, "");
        mapModifyTime = prefs.getLong(keyRoleIdsModifyTime, 0);
        roleIdEntries = prefs.getStringSet(keyRoleIds, new HashSet<String>());
        try {
            // Each entry is split on commas. An entry with fewer than three parts throws and ends
            // the loop, so only the entries read before it are in the map.
            for (String entry : roleIdEntries) {
                String[] items = entry.split(",");
                roleIdMap.put(new Pair<>(items[0], items[1]), items[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastPurchaseTime = prefs.getLong(keyLastPurchaseTime, 0);
        unfreezeTime = prefs.getLong(keyUnfreezeTime, 0);

        // When the key is absent, the default "{}" parses to an empty map.
        consumers = GsonHolder.gson.fromJson(
                prefs.getString(keyConsumers, "{}"), new TypeToken<Map<String, Consumer>>() {}.getType());

        // 以下 global cached
        globalPrefs = new SecurePreferences(context, "PREFS_PASSWORD_PLACEHOLDER", "wg_global");
        agreeTimestamp = globalPrefs.getString(keyAgreeTimestamp, "");
        policyVersion = globalPrefs.getInt(keyPolicyVersion, -1);
        gamePlayInfos = GsonHolder.gson.fromJson(
                globalPrefs.getString(keyPlayInfos, "{}"), new TypeToken<Map<String, CachedGuest>>() {}.getType());
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        // Example: a guest saved with no name shows its account string instead.
        return TextUtils.isEmpty(userName) ? account : userName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getZone() {
        return zone;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isAccessTokenExpired() {
        // Compares epoch seconds. An expiry of 0, which is never set or logged out, always counts
        // as expired.
        return System.currentTimeMillis()/1000 > accessTokenExpiry;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public GamesLoginHelper getGamesHelper() {
        return gamesLoginHelper;
    }

    public GoogleLoginHelper getGoogleHelper() {
        return googleLoginHelper;
    }

    public FacebookLoginHelper getFacebookHelper() {
        return facebookLoginHelper;
    }

    /**
     * For logins without a name or picture: both are stored empty, so getDisplayName falls back to
     * the account.
     */
    public void saveLogin(LoginType loginType, String account, String password) {
        saveLogin(loginType, account, password, "", "");
    }

    public void saveLogin(LoginType loginType, String account, String password,
                          String userName, String pictureUrl) {
        // Changing the login type or the account clears the SDK cache before the new values are
        // stored. Saving the same account again keeps the cache.
        if (loginType != this.loginType || !TextUtils.equals(this.account, account)) {
            // 不同帳號 需清理
            WGSDK.get().clearCache();
        }
        this.loginType = loginType;
        this.account = account;
        this.password = password;
        this.userName = userName;
        this.pictureUrl = pictureUrl;
        // Every save clears the daily check date, so a registered account needs the daily login
        // again.
        this.loginContinueDate = "";

        prefs.edit()
                .putInt(keyLoginType, loginType.getCode())
                .putString(keyAccount, account)
                .putString(keyPassword, password)
                .putString(keyName, userName)
                .putString(keyPicture, pictureUrl)
                .putString(keyLoginContinue, "")
                .apply();
    }

    public void setAgreedPolicy(String agreedTimestamp, int policyVersion) {
        this.agreeTimestamp = agreedTimestamp;
        this.policyVersion = policyVersion;

        globalPrefs.edit()
                .putString(keyAgreeTimestamp, agreedTimestamp)
                .putInt(keyPolicyVersion, policyVersion)
                .apply();
    }

    public UserContext updateToken(String accessToken, String refreshToken, long expiredIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        // expiredIn is a duration in seconds. For example, 3600 given at 1,000,000 s stores an
        // expiry of 1,003,600 s.
        this.accessTokenExpiry = System.currentTimeMillis()/1000+expiredIn;

        prefs.edit()
                .putString(keyAccessToken, accessToken)
                .putString(keyRefreshToken, refreshToken)
                .putLong(keyTokenExpired, accessTokenExpiry)
                .apply();
        // Returns this so calls can be chained.
        return this;
    }

    // Clear user data, sign out from third party login
    public void logout() {
        // Both providers are signed out whatever the current login type is.
        getGoogleHelper().signOut();
        getFacebookHelper().logout();
        // Only the per-user store is cleared; policy agreement and game play info in the global
        // store remain.
        clearUserData();
        WGSDK.get().clearCache();
    }

    // Clear user data
    private void clearUserData() {
        loginType = LoginType.Unknow;
        account = "";
        password = "";
        userName = "";
        pictureUrl = "";
        zone = "";
        phone = "";
        accessToken = "";
        refreshToken = "";
        accessTokenExpiry = 0;
        loginContinueDate = "";
        lastPurchaseTime = 0;
        unfreezeTime = 0;
        roleIdMap.clear();
        roleIdEntries.clear();
        mapModifyTime = 0;
        consumers.clear();
        // Removes every key in the per-user store, including ones not reset above.
        prefs.edit().clear().apply();
    }

    /**
     * Unknow, and any type without a case, gets the generic name.
     */
    public String getAccountTypeName() {
        switch (loginType) {
            case ObmeVio:
                return context.getString(R.string.wgstring_account_wg);
            case Google:
                return context.getString(R.string.wgstring_account_google);
            case Facebook:
                return context.getString(R.string.wgstring_account_fb);
            case Guest:
                return context.getString(R.string.wgstring_account_guest);
        }
        return context.getString(R.string.wgstring_account_unknow);
    }

    public boolean isLoggedIn() {
        return loginType != LoginType.Unknow;
    }

    public boolean isGuest() {
        return loginType == LoginType.Guest;
    }

    public boolean isThirdPartyAccount() {
        return loginType == LoginType.Google || loginType == LoginType.Facebook;
    }

    public boolean isRegisteredAccount() {
        // Own accounts plus Google and Facebook count as registered; Guest and Unknow do not.
        return loginType == LoginType.ObmeVio || isThirdPartyAccount();
    }

    public boolean isDailyLoginNeeded() {
        // Today is formatted with the shared date format, so this only matches if
        // setLoginContinueDate was given a date in that same format.
        return isLoginContinueNeeded(StringUtils.DATE_FORMAT.format(System.currentTimeMillis()));
    }

    public boolean isLoginContinueNeeded(String curDate) {
         // Only registered accounts can need it. An empty stored date never equals today's
         // non-empty string, so a fresh save always needs the check.
         return isRegisteredAccount() && !curDate.equals(loginContinueDate);
    }

    public void setLoginContinueDate(String serverDate) {
        loginContinueDate = serverDate;
        prefs.edit().putString(keyLoginContinue, serverDate).apply();
    }

    public Map<Pair<String, String>, String> getRoleIdMap() {
        return roleIdMap;
    }

    public void putRoleId(Pair<String, String> keys, String roleId) {
        // put returns the previous id, so its entry string can be removed from the set before the
        // new one is added. For a new key, oldRoleId is null and removing "a,b,null" finds
        // nothing.
        String oldRoleId = roleIdMap.put(keys, roleId);
        roleIdEntries.remove(keys.first+","+keys.second+","+oldRoleId);
        roleIdEntries.add(keys.first+","+keys.second+","+roleId);
        // Local change time in epoch seconds, which clearStaleRoleIds compares against.
        mapModifyTime = System.currentTimeMillis()/1000;

        prefs.edit()
                .putStringSet(keyRoleIds, roleIdEntries)
                .putLong(keyRoleIdsModifyTime, mapModifyTime)
                .apply();
    }

    public void clearStaleRoleIds(long modifiedDate) {
        // modifiedDate must be in epoch seconds. The local time is not updated here, so any later
        // call with a date newer than the last putRoleId clears again.
        if (modifiedDate > mapModifyTime) {
            // Server record has been modified, clear stale roleIds
            Log.d(WGSDK.TAG, "toServerCode clear");
            roleIdMap.clear();
            roleIdEntries.clear();
            prefs.edit().remove(keyRoleIds).apply();
        }
    }

    public long getLastPurchaseTime() {
        return lastPurchaseTime;
    }

    public void updateLastPurchaseTime() {
        // Epoch seconds, the same unit as the token expiry.
        lastPurchaseTime = System.currentTimeMillis()/1000;
        prefs.edit().putLong(keyLastPurchaseTime, lastPurchaseTime).apply();
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    /**
     * Stored exactly as given, with no unit conversion.
     */
    public void setUnfreezeTime(long unfreezeTime) {
        this.unfreezeTime = unfreezeTime;
        prefs.edit().putLong(keyUnfreezeTime, this.unfreezeTime).apply();
    }

    public String getAgreeTimestamp() {
        return agreeTimestamp;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public CachedGuest getGamePlayInfo(String gameCode) {
        return gamePlayInfos.get(gameCode);
    }

    public void setGameRoleId(String gameCode, String accountRoleId) {
        // A game not seen before gets a new entry. The whole map is then saved as JSON in the
        // global store.
        CachedGuest guest = getGamePlayInfo(gameCode);
        if (guest == null) {
            guest = new CachedGuest();
        }
        guest.setRoleId(accountRoleId);
        gamePlayInfos.put(gameCode, guest);
        globalPrefs.edit().putString(keyPlayInfos, GsonHolder.gson.toJson(gamePlayInfos)).apply();
    }

    public void markGamePlayed(String gameCode) {
        // Same create-or-update pattern as setGameRoleId, so the role id and the played flag for
        // one game share one entry.
        CachedGuest guest = getGamePlayInfo(gameCode);
        if (guest == null) {
            guest = new CachedGuest();
        }
        guest.setPlayed(true);
        gamePlayInfos.put(gameCode, guest);
        globalPrefs.edit().putString(keyPlayInfos, GsonHolder.gson.toJson(gamePlayInfos)).apply();
    }

    public void putConsumer(String orderId, Consumer consumer) {
        // Each change saves the whole map as JSON in the per-user store.
        consumers.put(orderId, consumer);
        prefs.edit().putString(keyConsumers, GsonHolder.gson.toJson(consumers)).apply();
    }

    public Consumer removeConsumer(String orderId) {
        // Returns null for an unknown order id; the map is saved either way.
        Consumer consumer = consumers.remove(orderId);
        prefs.edit().putString(keyConsumers, GsonHolder.gson.toJson(consumers)).apply();
        return consumer;
    }

    /**
     * Stored values are found by these names, so renaming a key loses what was saved under the old
     * name.
     */
    private static final String keyLoginType = "USER_LOGIN_TYPE_KEY";
    private static final String keyAccount = "USER_ACCOUNT_KEY";
    private static final String keyPassword = "USER_PASSWORD_KEY";
    private static final String keyName = "USER_NAME_KEY";
    private static final String keyPicture = "USER_PICTURE_KEY";
    private static final String keyZone = "USER_ZONE_KEY";
    private static final String keyPhone = "USER_PHONE_KEY";
    private static final String keyAccessToken = "ACCESS_TOKEN_KEY";
    private static final String keyRefreshToken = "REFRESH_TOKEN_KEY";
    private static final String keyTokenExpired = "ACCESS_TOKEN_EXPIRED_KEY";
    private static final String keyLoginContinue = "LOGIN_CONTINUE_KEY";
    private static final String keyRoleIds = "ROLE_ID_MAP_KEY";
    private static final String keyRoleIdsModifyTime = "LAST_MODIFY_MAP_TIME_KEY";
    private static final String keyLastPurchaseTime = "LAST_PURCHASE_TIME_KEY";
    private static final String keyUnfreezeTime = "UNFREEZE_TIME_KEY";
    private static final String keyConsumers = "CONSUMERS_KEY";
    /**
     * This key, the policy version and the play info key live in the global store; all the other
     * keys belong to the per-user store.
     */
    private static final String keyAgreeTimestamp = "AGREE_TIMESTAMP_KEY";
    private static final String keyPolicyVersion = "POLICY_VERSION_KEY";
    // 記錄serverCode對應遊戲是否已經遊玩、是否有創建角色
    private static final String keyPlayInfos = "GAME_PLAY_MAP_KEY";

}
