/*
 * Posts one named event as a form; each map entry becomes another form field beside name, and the
 * answer is the usual ApiResponse.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.response.ApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EventService {

    @FormUrlEncoded
    @POST("event")
    Call<ApiResponse> sendEvent(@Field("name") String name, @FieldMap Map<String, String> params);
}
