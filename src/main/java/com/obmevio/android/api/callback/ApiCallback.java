/*
 * Implements Retrofit's Callback and routes each result by three checks in order: HTTP success
 * with a non-null body first, then the ApiResponse code, and only then onSuccess.
 */
package com.obmevio.android.api.callback;

import com.obmevio.android.GsonHolder;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a call's outcome in two: onSuccess gets only answers the server calls a success; a
 * refusal (with the server's message and code), an HTTP error or a network failure go to onFailed.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailed(EventError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();

        if (!response.isSuccessful() || body == null) {
            onFailed(httpError(response));

        } else if (body instanceof ApiResponse && !((ApiResponse) body).isSuccess()) {
            ApiResponse refused = (ApiResponse) body;
            onFailed(new EventError(refused.getMessage(), refused.getCode()));

        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A throwable without a message gives the text null.
        onFailed(new EventError(String.valueOf(t.getMessage())));
    }

    private static EventError httpError(Response<?> response) {
        // An error page may still carry the server's code in an ApiResponse body.
        try {
            ApiResponse refused = GsonHolder.gson.fromJson(response.errorBody().string(), ApiResponse.class);
            if (refused != null && !refused.isSuccess()) {
                return new EventError(refused.getMessage(), refused.getCode());
            }
        } catch (Exception ignored) {
            // Not JSON: fall back to the HTTP status.
        }
        // For a 503 with reason Service Unavailable and no readable ApiResponse, the error reads
        // HTTP 503 Service Unavailable with code 503; an error body that carries code 0 also ends
        // up here.
        return new EventError("HTTP " + response.code() + " " + response.message(), response.code());
    }
}
