/*
 * Declares one form POST for guest login: type names the sign-in and data carries its JSON, and an
 * ApiResponse comes back.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GuestService {

    // json: {"playerId": .., "authCode": ..} from the games sign-in.
    @FormUrlEncoded
    @POST("guest/login")
    Call<ApiResponse> playerLogin(@Field("type") String type, @Field("data") String json);
}
