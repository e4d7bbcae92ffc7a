// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn: the account comes from the result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    /** On the sign-in intent: what the client asked for. */
    public static final String EXTRA_GAMES = "games";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** On the result intent: the account; without EXTRA_ID there is no account (12501). */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_PLAYER_NAME = "playerName";
    /** On the result intent: a failure status code (int), e.g. 7 for a network error. */
    public static final String EXTRA_STATUS_CODE = "statusCode";

    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_STATUS_CODE)) {
            int code = data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(code, "Sign-in failed"));
        }
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        signedIn = new GoogleSignInAccount(data);
        return Tasks.forResult(signedIn);
    }

    /**
     * The account of the last successful sign-in; null after GoogleSignInClient.signOut.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Held only in a static field, so it is lost when the process restarts; Play services
        // stores the last account across restarts.
        return signedIn;
    }
}
