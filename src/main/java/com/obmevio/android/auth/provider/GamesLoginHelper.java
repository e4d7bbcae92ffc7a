/*
 * Signs a player in to Google Play Games and hands back the player id, a server auth code for the
 * given web client id, and the display name. The caller launches createSignInIntent for a result
 * and passes the returned data to handleSignInResult. That method reads the signed-in account,
 * then asks the Games players client for the current player before calling back. A failure at
 * either step goes to the same onError.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GamesLoginHelper {

    public interface Callback {
        /**
         * 登入成功
         */
        void onSuccess(String playerId, String serverAuthCode, String displayName);
        void onError(ApiException e);
    }

    /**
     * Kept because the Games players client needs a context when the sign-in result is handled.
     */
    private Context context;
    private GoogleSignInClient client;

    GamesLoginHelper(Context context, String webClientId) {
        this.context = context;
        // Games sign-in options plus a server auth code request, so the returned account carries a
        // one-time code that a server can exchange.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(webClientId)
                .build();
        client = GoogleSignIn.getClient(context, gso);
    }

    public Intent createSignInIntent() {
        return client.getSignInIntent();
    }

    public void handleSignInResult(Intent data, final Callback callback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException at once if sign-in failed or was cancelled, so the
            // player lookup only runs with a signed-in account.
            final GoogleSignInAccount account = task.getResult(ApiException.class);
            // The lookup is asynchronous, so the callback fires later, after handleSignInResult
            // has returned.
            Games.getPlayersClient(context, account).getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(@NonNull Task<Player> task) {
                            if (task.isSuccessful()) {
                                String playerId = task.getResult().getPlayerId();
                                // The auth code comes from the sign-in account, not the player
                                // result.
                                String serverAuthCode = account.getServerAuthCode();
                                callback.onSuccess(playerId, serverAuthCode, task.getResult().getDisplayName());
                            } else {
                                callback.onError((ApiException) task.getException());
                            }
                        }
                    });
        } catch (ApiException e) {
            callback.onError(e);
        }
    }

}
