/*
 * A single callback the game registers to act on the home click.
 */
package com.obmevio.android.home;

/**
 * The game's answer to WGSDK.clickHome, called after the SDK pages are cleared.
 */
public interface HomeClickListener {
    void onClick();
}
