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

    private int authFlow;
    private boolean isShowProgress;

    private String account;

    private String credential;

    private String extraData;

    private String extraData2;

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
    public void start() {
        view.showResponse(ApiResponse.fail("POLICY_CANCEL", -1));
    }

    @Override
    public void initialize() {

    }

    @Override
    public void register(String account, String password) {
        authRepository.saveLogin(LoginType.ObmeVio, account, password);
    }

    @Override
    public boolean isLoggedIn() {
        return authRepository.isLoggedIn();
    }

    @Override
    public void handleIntent(Intent data) {
        googleHelper.handleSignInResult(data, googleListener);
    }

    @Override
    public void handleActivityResult(Intent data) {
        guestHelper.handleSignInResult(data, guestListener);
    }

    @Override
    public void onDestroy() {
        Intent intent = guestHelper.createSignInIntent();
        view.startActivityForResult(intent, 1003);
    }

    @Override
    public void logout() {
        if (isShowProgress) {
            return;
        }
        if (WGSDK.get().hasGuestLoginClickListener()) {
            WGSDK.get().clickGuestLogin();
            view.finish();
        } else {
            view.showLoading();
        }
    }

    @Override
    public void refresh() {
        if (isShowProgress) {
            return;
        }
        showProgress();
        switch (authRepository.getLoginType()) {
            case Guest:
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    WGSDK.get().clickGuestLogin();
                    view.finish();
                } else {
                    hideProgress();
                    view.showLoading();
                }
                break;
            case ObmeVio:
                authFlow = 1;
                loginType = LoginType.ObmeVio;
                account = authRepository.getAccount();
                credential = authRepository.getPassword();
                extraData = "";
                extraData2 = "";
                ApiServices.getInstance().getAuthService().login(account, credential, deviceModel, "").enqueue(loginResultCallback);
                break;
            case Google:
                setAccountInfo(LoginType.Google);
                break;
            case Facebook:
                setAccountInfo(LoginType.Facebook);
                break;
        }
    }

    @Override
    public void setAccountInfo(LoginType accountType) {
        switch (accountType) {
            case Google:
                Intent intent = googleHelper.createSignInIntent();
                view.startActivityForResult(intent, 1002);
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
        this.credential = StringUtils.md5(password);
        extraData = "";
        extraData2 = "";
        ApiServices.getInstance().getAuthService().login(account, credential, deviceModel, "").enqueue(loginResultCallback);
    }

    @Override
    public void bindAccount(String account, String password, @Nullable String newPassword) {
        showProgress();
        authFlow = 0;
        loginType = LoginType.ObmeVio;
        this.account = account;
        this.credential = StringUtils.md5(password);
        extraData = "";
        extraData2 = "";
        ApiServices.getInstance().getAuthService().register(account, credential, newPassword).enqueue(credentialCallback);
    }

    private GoogleLoginHelper.Callback googleListener = new GoogleLoginHelper.Callback() {
        @Override
        public void onSuccess(String name, String email, String avatar, String account) {
            showProgress();
            authFlow = 0;
            loginType = LoginType.Google;
            LoginPresenter.this.account = name;
            credential = "";
            extraData = avatar;
            extraData2 = account;
            ApiServices.getInstance().getAuthService().socialLogin("google", email, name, deviceModel, "").enqueue(loginResultCallback);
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

    private GamesLoginHelper.Callback guestListener = new GamesLoginHelper.Callback() {
        @Override
        public void onSuccess(String account, String token, String pictureUrl) {
            loginType = LoginType.Guest;
            credential = account;
            extraData = pictureUrl;
            extraData2 = "";

            CachedGuest cachedAccount = authRepository.getGamePlayInfo(account);
            // Cache control and login game.
            if (cachedAccount != null) {
                Log.d("WgCache", cachedAccount.toString());
                authRepository.saveLogin(LoginType.Guest, cachedAccount.getGuestId(), credential, extraData, extraData2);
                if (cachedAccount.isGamePlayed()) {
                    view.hideLoading();
                    return;
                }
                if (cachedAccount.getExpireTime() > System.currentTimeMillis()) {
                    Log.d("WgCache", "Guest cache in 8 hours.");
                    view.showMessage(authRepository.getAccountTypeName(), authRepository.getDisplayName());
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

            showProgress();
            Map<String, Object> map = new HashMap<>();
            map.put("playerId", account);
            map.put("authCode", token);

            ApiServices.getInstance().getGuestService().playerLogin("google", GsonHolder.gson.toJson(map)).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse data) {
                    authRepository.saveLogin(LoginType.Guest, data.getData().getGuestId(), credential, extraData, extraData2);
                    data.getData().setPlayedGame(!data.getData().isFirstLogin());
                    data.getData().setPlatformUid(data.getData().getGuestId());
                    data.getData().setAccessToken(credential);
                    data.getData().setType(loginType.toString());
                    authRepository.setGameRoleId(account, data.getData().getGuestId());

                    view.showMessage(authRepository.getAccountTypeName(), authRepository.getDisplayName());
                    view.showResponse(data);
                }

                @Override
                public void onFailed(EventError t) {
                    hideProgress();
                    if (t.getErrorCode() == 1159) {
                        authRepository.markGamePlayed(account);
                        view.hideLoading();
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
        public void onLoginSuccess(String name, String email, String avatar, String nickName) {
            showProgress();
            authFlow = 0;
            loginType = LoginType.Facebook;
            LoginPresenter.this.account = name;
            credential = "";
            extraData = avatar;
            extraData2 = nickName;
            ApiServices.getInstance().getAuthService().socialLogin("facebook", email, name, deviceModel, "").enqueue(loginResultCallback);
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
            authRepository
                    .updateToken(data.getData().getAccessToken(), data.getData().getRefreshToken(), data.getData().getAccessTokenExpired())
                    .saveLogin(loginType, account, credential, extraData, extraData2);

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
            view.showMessage(authRepository.getAccountTypeName(), authRepository.getDisplayName());
            view.showResponse(data);
        }

        @Override
        public void onFailed(EventError t) {
            hideProgress();
            view.showError(t.getMessage());
        }
    };

    private void showProgress() {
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
    public boolean isGuest() {
        return WGSDK.get().getPolicyVersion() > authRepository.getPolicyVersion();
    }
}
