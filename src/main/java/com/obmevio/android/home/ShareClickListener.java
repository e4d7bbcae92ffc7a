/*
 * A single callback the game registers to hear about the share tap.
 */
package com.obmevio.android.home;

/**
 * Tells the game the share entry of the home menu was tapped, before the share dialog opens.
 */
public interface ShareClickListener {
    void onClick();
}
