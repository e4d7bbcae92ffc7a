/*
 * Declares one form POST that submits a support question with the access token, category,
 * subcategory, numeric question id, extra text and content, answered by an ApiResponse.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QuestionService {

    // The answer's unfreezeTime says when the frozen account opens again.
    @FormUrlEncoded
    @POST("question/submit")
    Call<ApiResponse> submitQuestion(@Field("token") String token, @Field("category") String category,
                                     @Field("subCategory") String subCategory, @Field("questionId") int questionId,
                                     @Field("extra") String extra, @Field("content") String content);
}
