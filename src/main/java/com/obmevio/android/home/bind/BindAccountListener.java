/*
 * The game registers this to learn a guest's old and new ids.
 */
package com.obmevio.android.home.bind;

/**
 * Tells the game a guest became a member account, so it can move its data to the new id.
 */
public interface BindAccountListener {
    void onBindAccount(String oldId, String newId, String accessToken);
}
