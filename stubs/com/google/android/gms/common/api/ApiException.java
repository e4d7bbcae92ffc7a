// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    /**
     * 12501 means the user cancelled the sign-in; 4 means sign-in is required.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
