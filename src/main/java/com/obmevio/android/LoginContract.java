package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.provider.LoginType;

/**
 * Pairs the login view with its presenter; the view gets its presenter through setPresenter.
 */
public interface LoginContract {

    interface View extends ResultCallback<Presenter> {

        Activity getActivity();

        void showResponse(ApiResponse response);

        void showMessage(String title, String message);

        void showLoading();

        void hideLoading();

        void finish();

        void startActivityForResult(Intent intent, int requestCode);
    }

    interface Presenter extends BasePresenter {
        void handleIntent(Intent data);

        void setAccountInfo(LoginType result);

        void login(String username, String password);

        /**
         * password may be null.
         */
        void bindAccount(String accessToken, String oldUserId, @Nullable String password);

        void logout();

        void handleActivityResult(Intent data);

        void register(String username, String password);

        void refresh();

        boolean isLoggedIn();

        void onDestroy();

        boolean isGuest();

        void start();
    }
}
