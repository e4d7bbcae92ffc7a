/*
 * A single-method callback through which a guest id is handed back.
 */
package com.obmevio.android.auth;

/**
 * Receives the guest id that a game's own guest login produced.
 */
public interface GuestIdCallback {

    void setGuestId(String guestId);
}
