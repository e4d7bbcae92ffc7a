/*
 * Drives the login screen: it runs account-password login and registration, Google and Facebook
 * sign-in, and Play Games guest sign-in, calls the auth or guest API, saves the result in the
 * UserContext and hands an ApiResponse to the view. Each flow first copies its details into shared
 * fields (loginType, account, credential, userName, pictureUrl, authFlow) and then enqueues a
 * request whose shared callback reads them back, so one flow should run at a time. Registration
 * chains into a login through credentialCallback. isShowProgress tracks the spinner so guestLogin
 * and loginAgain ignore taps while a request runs.
 */
package com.obmevio.android;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.obmevio.android.api.model.CachedGuest;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiServices;
import com.obmevio.android.auth.provider.FacebookLoginHelper;
import com.obmevio.android.auth.provider.GamesLoginHelper;
import com.obmevio.android.auth.provider.GoogleLoginHelper;
import com.obmevio.android.auth.provider.LoginType;
import com.obmevio.android.auth.provider.UserContext;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View view;
    private GamesLoginHelper guestHelper;
    private GoogleLoginHelper googleHelper;
    private UserContext authRepository;

    /**
     * 0 for registration and social sign-in, 1 for account-password login; loginResultCallback
     * uses it to flag a newly registered ObmeVio account as a first login.
     */
    private int authFlow;
    private boolean isShowProgress;

    private String account;

    /**
     * Holds the MD5 of the password for ObmeVio logins, the Play Games player id for guests, and
     * an empty string for Google and Facebook.
     */
    private String credential;

    private String userName;

    private String pictureUrl;

    private LoginType loginType;

    private final String deviceModel = Build.MODEL;

    LoginPresenter(LoginContract.View view, UserContext authRepository) {
        this.view = view;
        this.authRepository = authRepository;
        guestHelper = authRepository.getGamesHelper();
        googleHelper = authRepository.getGoogleHelper();
        this.view.setPresenter(this);
    }

    @Override
    public void refusePolicy() {
        // The refusal reaches the view as a failed response built from "POLICY_CANCEL" and -1,
        // through the same path as login results.
        view.showResponse(ApiResponse.fail("POLICY_CANCEL", -1));
    }

    @Override
    public void initialize() {

    }

    @Override
    public void saveLogin(String account, String md5password) {
        // The password must already be hashed; it is stored unchanged as an ObmeVio login.
        authRepository.saveLogin(LoginType.ObmeVio, account, md5password);
    }

    @Override
    public boolean isLoggedIn() {
        return authRepository.isLoggedIn();
    }

    @Override
    public void handleGoogleSignInResult(Intent data) {
        googleHelper.handleSignInResult(data, googleListener);
    }

    @Override
    public void handlePlaySignInResult(Intent data) {
        guestHelper.handleSignInResult(data, guestListener);
    }

    @Override
    public void startPlaySignIn() {
        Intent intent = guestHelper.createSignInIntent();
        view.startActivityForResult(intent, RequestCode.PLAY_SIGN_IN);
    }

    @Override
    public void guestLogin() {
        if (isShowProgress) {
            return;
        }
        // A host-supplied guest-login listener takes over the whole flow and the screen closes;
        // without one the view only shows the guest warning.
        if (WGSDK.get().hasGuestLoginClickListener()) {
            WGSDK.get().clickGuestLogin();
            view.finish();
        } else {
            view.showGuestWarning();
        }
    }

    @Override
    public void loginAgain() {
        if (isShowProgress) {
            return;
        }
        // The spinner goes up before the switch; the guest branch without a listener takes it down
        // again, while Google and Facebook leave it up until their listeners report back.
        showProgress();
        switch (authRepository.getLoginType()) {
            case Guest:
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    WGSDK.get().clickGuestLogin();
                    view.finish();
                } else {
                    hideProgress();
                    view.showGuestWarning();
                }
                break;
            case ObmeVio:
                authFlow = 1;
                loginType = LoginType.ObmeVio;
                account = authRepository.getAccount();
                // The stored password is already hashed, so it goes to the server unchanged,
                // whereas login() hashes the raw input.
                credential = authRepository.getPassword();
                userName = "";
                pictureUrl = "";
                ApiServices.getInstance().getAuthService().login(account, credential, deviceModel, "").enqueue(loginResultCallback);
                break;
            case Google:
                socialLogin(LoginType.Google);
                break;
            case Facebook:
                socialLogin(LoginType.Facebook);
                break;
        }
    }

    @Override
    public void socialLogin(LoginType accountType) {
        switch (accountType) {
            case Google:
                // The result arrives through handleGoogleSignInResult, which the view must call
                // from its activity result for RequestCode.GOOGLE_SIGN_IN.
                Intent intent = googleHelper.createSignInIntent();
                view.startActivityForResult(intent, RequestCode.GOOGLE_SIGN_IN);
                break;
            case Facebook:
                authRepository.getFacebookHelper().login(view.getActivity(), facebookListener);
                break;
        }
    }

    @Override
    public void login(String account, String password) {
        showProgress();
        authFlow = 1;
        loginType = LoginType.ObmeVio;
        this.account = account;
        // Hashing here means the server and the saved login only ever see the MD5 value.
        this.credential = StringUtils.md5(password);
        userName = "";
        pictureUrl = "";
        ApiServices.getInstance().getAuthService().login(account, credential, deviceModel, "").enqueue(loginResultCallback);
    }

    @Override
    public void register(String account, String password, @Nullable String extra) {
        showProgress();
        // authFlow 0 marks a registration: on success credentialCallback logs in with these same
        // fields, and loginResultCallback then flags the response as a first login.
        authFlow = 0;
        loginType = LoginType.ObmeVio;
        this.account = account;
        this.credential = StringUtils.md5(password);
        userName = "";
        pictureUrl = "";
        ApiServices.getInstance().getAuthService().register(account, credential, extra).enqueue(credentialCallback);
    }

    private GoogleLoginHelper.Callback googleListener = new GoogleLoginHelper.Callback() {
        @Override
        public void onSuccess(String id, String email, String name, String pictureUrl) {
            showProgress();
            authFlow = 0;
            loginType = LoginType.Google;
            account = id;
            credential = "";
            userName = name;
            LoginPresenter.this.pictureUrl = pictureUrl;
            ApiServices.getInstance().getAuthService().socialLogin("google", email, id, deviceModel, "").enqueue(loginResultCallback);
        }

        @Override
        public void onError(ApiException e) {
            hideProgress();
            // Status 12501 ends silently; every other code shows the exception message.
            if (e.getStatusCode() == 12501) {
                return;
            }
            view.showError(e.getMessage());
        }
    };

    private GamesLoginHelper.Callback guestListener = new GamesLoginHelper.Callback() {
        @Override
        public void onSuccess(String playerId, String serverAuthCode, String displayName) {
            // account is not set here; the guest id saved as the account comes from the cache or
            // from the server.
            loginType = LoginType.Guest;
            credential = playerId;
            userName = displayName;
            pictureUrl = "";

            // A cached entry for this player can answer without the server: one marked as played
            // shows the bind warning, and one whose expiry time (in ms) is still ahead returns a
            // success built from the cache. Only a missing or expired entry falls through to
            // playerLogin.
            CachedGuest cachedAccount = authRepository.getGamePlayInfo(playerId);
            // Cache control and login game.
            if (cachedAccount != null) {
                Log.d("WgCache", cachedAccount.toString());
                // Saved before either check, so even the bind-warning path leaves the cached guest
                // as the current login.
                authRepository.saveLogin(LoginType.Guest, cachedAccount.getGuestId(), credential, userName, pictureUrl);
                if (cachedAccount.isGamePlayed()) {
                    view.showBindWarning();
                    return;
                }
                if (cachedAccount.getExpireTime() > System.currentTimeMillis()) {
                    Log.d("WgCache", "Guest cache in 8 hours.");
                    view.showLoginToast(authRepository.getAccountTypeName(), authRepository.getDisplayName());
                    view.showResponse(ApiResponse.success(
                            new ResponseData.Builder()
                                    .setType(loginType.toString())
                                    .setGuestId(cachedAccount.getGuestId())
                                    .setPlatformUid(cachedAccount.getGuestId())
                                    .setPassword(credential)
                                    .setAccessToken(credential)
                                    .setPlayedGame(true)
                                    .build()
                    ));
                    return;
                }
            }

            // The spinner starts only here, so answers served from the cache never show it.
            showProgress();
            Map<String, Object> map = new HashMap<>();
            map.put("playerId", playerId);
            map.put("authCode", serverAuthCode);

            ApiServices.getInstance().getGuestService().playerLogin("google", GsonHolder.gson.toJson(map)).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse data) {
                    authRepository.saveLogin(LoginType.Guest, data.getData().getGuestId(), credential, userName, pictureUrl);
                    // The guest is reported as having played unless the server marks this as its
                    // first login.
                    data.getData().setPlayedGame(!data.getData().isFirstLogin());
                    data.getData().setPlatformUid(data.getData().getGuestId());
                    data.getData().setAccessToken(credential);
                    data.getData().setType(loginType.toString());
                    // Records this player id against the returned guest id in the UserContext.
                    authRepository.setGameRoleId(playerId, data.getData().getGuestId());

                    view.showLoginToast(authRepository.getAccountTypeName(), authRepository.getDisplayName());
                    view.showResponse(data);
                }

                @Override
                public void onFailed(EventError t) {
                    hideProgress();
                    // Error code 1159 is recorded with markGamePlayed and answered with the bind
                    // warning; any other error shows its message.
                    if (t.getErrorCode() == 1159) {
                        authRepository.markGamePlayed(playerId);
                        view.showBindWarning();
                    } else {
                        view.showError(t.getMessage());
                    }
                }
            });
        }

        @Override
        public void onError(ApiException e) {
            hideProgress();
            if (e.getStatusCode() == 12501) {
                return;
            }
            view.showError(e.getMessage());
        }
    };

    private FacebookLoginHelper.Callback facebookListener = new FacebookLoginHelper.Callback() {
        @Override
        public void onLoginSuccess(String profileId, String businessToken, String name, String pictureUrl) {
            showProgress();
            authFlow = 0;
            loginType = LoginType.Facebook;
            account = profileId;
            credential = "";
            userName = name;
            LoginPresenter.this.pictureUrl = pictureUrl;
            ApiServices.getInstance().getAuthService().socialLogin("facebook", businessToken, profileId, deviceModel, "").enqueue(loginResultCallback);
        }

        @Override
        public void onLoginCancel() {
            hideProgress();
        }

        @Override
        public void onLoginError(Exception error) {
            hideProgress();
            view.showError(error.getMessage());
        }
    };

    private ApiCallback<ApiResponse> credentialCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse data) {
            // The registration response itself is dropped; the fields set in register() are reused
            // to log in, so the view receives the login response.
            ApiServices.getInstance().getAuthService().login(account, credential, deviceModel, "").enqueue(loginResultCallback);
        }

        @Override
        public void onFailed(EventError t) {
            hideProgress();
            view.showError(t.getMessage());
        }
    };

    private ApiCallback<ApiResponse> loginResultCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse data) {
            // Tokens are stored first, then the login is saved from the shared fields, which is
            // why each flow sets every field before enqueueing.
            authRepository
                    .updateToken(data.getData().getAccessToken(), data.getData().getRefreshToken(), data.getData().getAccessTokenExpired())
                    .saveLogin(loginType, account, credential, userName, pictureUrl);

            // A guest gets platform uid and access token from the account and password just saved.
            // After register() (ObmeVio, authFlow 0) the response gets playedGame false and
            // firstLogin true; after login() (authFlow 1) both stay as the server sent them.
            if (loginType == LoginType.Guest) {
                data.getData().setPlayedGame(true);
                data.getData().setPlatformUid(authRepository.getAccount());
                data.getData().setAccessToken(authRepository.getPassword());
            } else if (loginType == LoginType.ObmeVio && authFlow == 0) {
                data.getData().setPlayedGame(false);
                data.getData().setFirstLogin(true);
            }

            data.getData().setType(loginType.toString());

            WGSDK.get().startLoginContinueTimer();

            // The toast goes first: showResponse finishes the screen, which then shows none.
            view.showLoginToast(authRepository.getAccountTypeName(), authRepository.getDisplayName());
            view.showResponse(data);
        }

        @Override
        public void onFailed(EventError t) {
            hideProgress();
            view.showError(t.getMessage());
        }
    };

    private void showProgress() {
        // Every show and hide goes through these two methods so the flag always matches the
        // spinner that guestLogin and loginAgain check.
        isShowProgress = true;
        view.showProgress();
    }

    private void hideProgress() {
        isShowProgress = false;
        view.hideProgress();
    }

    /**
     * Return {@code true} if the SDK's policy version is newer than the one stored for the user.
     */
    @Override
    public boolean needsPolicyConsent() {
        // An SDK policy version of 3 against a stored 2 returns true; an equal or higher stored
        // version needs no consent.
        return WGSDK.get().getPolicyVersion() > authRepository.getPolicyVersion();
    }
}
