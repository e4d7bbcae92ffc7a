/*
 * An immutable value handed to the game through EventCallback and to ApiCallback's onFailed.
 */
package com.obmevio.android.event;

/**
 * A failed server call or event: the server's message and code (-1 when the failure has no
 * server code, e.g. the network).
 */
public class EventError {

    private final String message;
    private final int errorCode;

    /**
     * The one-argument form is for failures without a server code; it sets -1.
     */
    public EventError(String message) {
        this(message, -1);
    }

    public EventError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
