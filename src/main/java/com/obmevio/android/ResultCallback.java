package com.obmevio.android;

import com.obmevio.android.widget.view.ProxyViewCallback;

/**
 * A view that is handed its presenter of type T.
 */
public interface ResultCallback<T> extends ProxyViewCallback {

    void setPresenter(T presenter);
}
