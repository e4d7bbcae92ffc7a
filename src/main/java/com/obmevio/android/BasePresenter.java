/*
 * Gives every presenter one entry point, initialize, with no arguments and no result.
 */
package com.obmevio.android;

/**
 * Common base of the presenters.
 */
public interface BasePresenter {

    void initialize();
}
