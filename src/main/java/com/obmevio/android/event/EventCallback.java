/*
 * Receives the outcome of AppEvent.execute: null on success, otherwise the error.
 */
package com.obmevio.android.event;

public interface EventCallback {

    // null means the server accepted the event.
    void onEventResponse(EventError error);
}
