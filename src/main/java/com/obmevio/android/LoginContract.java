/*
 * Defines the contract between the login screen and its presenter. The view shows API responses,
 * login toasts and guest or bind warnings, and it exposes the activity calls the presenter needs.
 * The presenter runs password, registration, guest and social login and keeps the saved login
 * state.
 */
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

    /**
     * Besides the display methods, the view passes through getActivity, finish and
     * startActivityForResult, so the presenter can launch and close screens through the view.
     */
    interface View extends ResultCallback<Presenter> {

        Activity getActivity();

        void showResponse(ApiResponse response);

        void showLoginToast(String accountType, String name);

        void showGuestWarning();

        void showBindWarning();

        void finish();

        void startActivityForResult(Intent intent, int requestCode);
    }

    interface Presenter extends BasePresenter {
        /**
         * The Google and Play handlers each take the Intent that a finished sign-in activity
         * returned.
         */
        void handleGoogleSignInResult(Intent data);

        void socialLogin(LoginType accountType);

        void login(String username, String password);

        /**
         * extra may be null.
         */
        void register(String account, String password, @Nullable String extra);

        void guestLogin();

        void handlePlaySignInResult(Intent data);

        void saveLogin(String account, String md5password);

        void loginAgain();

        boolean isLoggedIn();

        void startPlaySignIn();

        /**
         * Pairs with refusePolicy, which the presenter receives when the user declines the policy.
         */
        boolean needsPolicyConsent();

        void refusePolicy();
    }
}
