/*
 * Implemented by the hosting screen; presenters call these to show or hide progress, report a
 * failure message, or pop one page.
 */
package com.obmevio.android.widget.view;

/**
 * What a presenter may ask of the screen that hosts it: a progress dialog, a message dialog and
 * going back one page.
 */
public interface ProxyViewCallback {

    void showProgress();

    void hideProgress();

    void popBackStack();

    void showError(String message);
}
