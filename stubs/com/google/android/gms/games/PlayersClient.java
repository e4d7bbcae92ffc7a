// Stand-in for Google Play services' com.google.android.gms.games.PlayersClient: the player comes from the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    /** Status code of a player request made without a Games sign-in. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getPlayerId() == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "No Play Games player signed in"));
        }
        final String id = account.getPlayerId();
        final String name = account.getPlayerName();
        return Tasks.<Player>forResult(new Player() {
            @Override
            public String getPlayerId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return name;
            }
        });
    }
}
