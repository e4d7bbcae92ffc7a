/*
 * Fetches the game's settings by game code and version with a GET against the base URL; the answer
 * is a bare CdnResponse, not an ApiResponse.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.response.CdnResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CdnService {

    @GET("settings/{gameCode}")
    Call<CdnResponse> getSettings(@Path("gameCode") String gameCode, @Query("version") String version);
}
