/*
 * Subclasses build their request in execute and report through the callback.
 */
package com.obmevio.android.event;

/**
 * An event a game reports to the account server through WGSDK.logEvent.
 */
public abstract class AppEvent {

    public abstract void execute(EventCallback callback);
}
