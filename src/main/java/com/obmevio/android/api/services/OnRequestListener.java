/*
 * Receives the texts ApiServices builds: method, URL and body for requests, with the status first
 * for responses.
 */
package com.obmevio.android.api.services;

/**
 * Hears each request and response while the settings' log flag is on (WGSDK.setOnRequestListener).
 */
public interface OnRequestListener {

    void onRequest(String request);

    void onResponse(String response);
}
