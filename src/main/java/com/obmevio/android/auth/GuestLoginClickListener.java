/*
 * A single-method listener; its argument is where the guest id goes back.
 */
package com.obmevio.android.auth;

/**
 * Set by a game that signs guests in itself; it answers with the guest id through the callback.
 */
public interface GuestLoginClickListener {

    void onClick(GuestIdCallback callback);
}
