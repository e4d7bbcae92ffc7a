/*
 * Carries a result code, a message and optional data; Gson fills the fields by name, and the two
 * factories build local answers in the same shape.
 */
package com.obmevio.android.api.response;

import java.io.Serializable;

/**
 * The account server's answer: {"code":0,"message":"","data":{...}}; code 0 is success.
 * Serializable because the login screen returns it in an Intent extra.
 */
public class ApiResponse implements Serializable {

    private int code;
    private String message;
    private ResponseData data;

    public static ApiResponse fail(String message, int code) {
        ApiResponse response = new ApiResponse();
        response.message = message;
        response.code = code;
        return response;
    }

    public static ApiResponse success(ResponseData data) {
        // code is left at its default 0, so a built success answers isSuccess true and getCode 0;
        // data may be null.
        ApiResponse response = new ApiResponse();
        response.message = "";
        response.data = data;
        return response;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseData getData() {
        return data;
    }
}
