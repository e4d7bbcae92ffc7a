/*
 * Google account sign-in that also requests the email, and reports the account id, email, display
 * name and photo URL. The caller starts createSignInIntent for a result and passes the returned
 * data to handleSignInResult, which answers within the same call. signOut clears the client's
 * signed-in account.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLoginHelper {

    public interface Callback {

        /**
         * 登入成功
         * @param pictureUrl photoUri
         */
        void onSuccess(String id, String email, String name, String pictureUrl);
        void onError(ApiException e);

    }

    private GoogleSignInClient client;

    GoogleLoginHelper(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(context, gso);
    }

    public Intent createSignInIntent() {
        return client.getSignInIntent();
    }

    public void handleSignInResult(Intent data, Callback callback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Throws ApiException when the result holds no signed-in account, for example when the
            // user backs out of the picker.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Uri photoUrl = account.getPhotoUrl();
            callback.onSuccess(account.getId(), account.getEmail(), account.getDisplayName(),
                    photoUrl == null ? "" : photoUrl.toString());
        } catch (ApiException e) {
            callback.onError(e);
        }
    }

    public void signOut() {
        client.signOut();
    }

}
