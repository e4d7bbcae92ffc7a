/*
 * Wraps Facebook login so that each attempt ends in exactly one result: profile id, business
 * token, name and picture URL on success, or a cancel, or an error. login reuses a still-active
 * access token and goes straight to the Graph me request. Otherwise it opens the permission
 * dialog, and the callback registered once in the constructor makes the same request on success.
 * Results reach the caller through a weak reference, so a caller that has been garbage-collected
 * gets nothing. For the dialog path to finish, the activity result must be forwarded to the same
 * CallbackManager.
 */
package com.obmevio.android.auth.provider;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.json.JSONObject;

public class FacebookLoginHelper {

    public interface Callback {
        void onLoginSuccess(String profileId, String businessToken, String name, String pictureUrl);
        void onLoginCancel();
        void onLoginError(Exception e);
    }

    /**
     * Replaced on every login call, so only the latest caller receives results.
     */
    private WeakReference<Callback> callback;

    /**
     * Package-private, so the helper can only be built inside this package; UserContext creates it
     * with the CallbackManager it is given.
     */
    FacebookLoginHelper(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A fresh login only yields a token, so the profile fields still have to be
                // fetched.
                fetchProfile();
            }

            @Override
            public void onCancel() {
                if (callback.get() != null)
                    callback.get().onLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                if (callback.get() != null)
                    callback.get().onLoginError(error);
            }
        });
    }

    public void login(Activity activity, Callback callback) {
        this.callback = new WeakReference<>(callback);
        if (AccessToken.isCurrentAccessTokenActive()) {
            fetchProfile();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
    }

    private void fetchProfile() {
        GraphRequest request =
                GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Nothing is delivered if the weak reference has been cleared.
                                if (callback.get() != null) {
                                    if (response.getError() != null) {
                                        callback.get().onLoginError(response.getError().getException());
                                    } else {
                                        // A missing field or an unexpected shape, for example no
                                        // picture.data.url, makes getString or getJSONObject
                                        // throw. That is reported as an error rather than a
                                        // partial success.
                                        try {
                                            callback.get().onLoginSuccess(
                                                    object.getString("id"),
                                                    object.getString("token_for_business"),
                                                    object.getString("name"),
                                                    object.getJSONObject("picture").getJSONObject("data").getString("url"));
                                        } catch (Exception e) {
                                            callback.get().onLoginError(e);
                                        }
                                    }
                                }
                            }
                        });
        Bundle parameters = new Bundle();
        // id is not listed here because the me endpoint returns it by default. The other three
        // fields must be named to come back.
        parameters.putString("fields", "token_for_business,name,picture");
        request.setParameters(parameters);
        // Returns at once; the outcome arrives later in onCompleted.
        request.executeAsync();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

}
