/*
 * Holds a single Gson in a static final field; the private constructor keeps the class from being
 * instantiated.
 */
package com.obmevio.android;

import com.google.gson.Gson;

/**
 * The one Gson of the SDK, shared so every stored JSON is written and read the same way.
 */
public final class GsonHolder {

    public static final Gson gson = new Gson();

    private GsonHolder() {
    }
}
