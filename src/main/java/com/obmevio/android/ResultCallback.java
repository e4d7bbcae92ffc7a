package com.obmevio.android;

import com.obmevio.android.widget.view.ProxyViewCallback;

/**
 * Callback that receives a result of type T once it is ready.
 */
public interface ResultCallback<T> extends ProxyViewCallback {

    void setPresenter(T presenter);
}
