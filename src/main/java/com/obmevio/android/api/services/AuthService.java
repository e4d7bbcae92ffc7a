/*
 * Declares the four form POSTs for member accounts, each answered with an ApiResponse; paths
 * resolve against the current ApiServices base URL, and login and socialLogin also send the device
 * model.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Member accounts: passwords travel as md5 hex.
 */
public interface AuthService {

    @FormUrlEncoded
    @POST("auth/login")
    Call<ApiResponse> login(@Field("account") String account, @Field("password") String md5password,
                            @Field("deviceModel") String deviceModel, @Field("extra") String extra);

    /**
     * register takes no deviceModel, unlike login.
     */
    @FormUrlEncoded
    @POST("auth/register")
    Call<ApiResponse> register(@Field("account") String account, @Field("password") String md5password,
                               @Field("extra") String extra);

    /**
     * socialLogin sends no password, only the type, email and name of the account.
     */
    @FormUrlEncoded
    @POST("auth/social")
    Call<ApiResponse> socialLogin(@Field("type") String type, @Field("email") String email, @Field("name") String name,
                                  @Field("deviceModel") String deviceModel, @Field("extra") String extra);

    @FormUrlEncoded
    @POST("auth/bind")
    Call<ApiResponse> bindGuest(@Field("guestId") String guestId, @Field("account") String account,
                                @Field("password") String md5password);
}
