/*
 * Declares two form POSTs with the same fields, token, server group and role id, that differ only
 * in path, role/serverCode and role/guestServerCode; both are answered by an ApiResponse.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Role id -> server code lookups, for members and for guests.
 */
public interface RoleService {

    @FormUrlEncoded
    @POST("role/serverCode")
    Call<ApiResponse> getServerCode(@Field("token") String token, @Field("serverGroup") String serverGroup,
                                    @Field("roleId") String roleId);

    @FormUrlEncoded
    @POST("role/guestServerCode")
    Call<ApiResponse> getGuestServerCode(@Field("token") String token, @Field("serverGroup") String serverGroup,
                                         @Field("roleId") String roleId);
}
