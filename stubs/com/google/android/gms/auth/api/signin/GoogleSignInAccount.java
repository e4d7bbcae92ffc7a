// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {

    private final String id, email, displayName, serverAuthCode, playerId, playerName;
    private final Uri photoUrl;

    /**
     * Read from a sign-in result intent (extras named in GoogleSignIn).
     */
    GoogleSignInAccount(Intent data) {
        id = data.getStringExtra(GoogleSignIn.EXTRA_ID);
        email = data.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
        displayName = data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME);
        String photo = data.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL);
        photoUrl = photo == null ? null : Uri.parse(photo);
        serverAuthCode = data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE);
        playerId = data.getStringExtra(GoogleSignIn.EXTRA_PLAYER_ID);
        playerName = data.getStringExtra(GoogleSignIn.EXTRA_PLAYER_NAME);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** Stand-in only: the Play Games player signed in with this account (null if none). */
    public String getPlayerId() {
        return playerId;
    }

    /** Stand-in only: the Play Games player's display name. */
    public String getPlayerName() {
        return playerName;
    }
}
