/*
 * Declares two form-encoded POSTs to the v4/token path. getToken is a suspend call that trades a
 * sign-in code for tokens. refreshToken returns a Call that the caller must execute or enqueue
 * itself.
 */
package com.norsarix.adreport.data.remote.api

import com.norsarix.adreport.data.remote.body.google_auth.TokenResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Google's OAuth 2.0 token endpoint.
 */
interface GoogleAuthApi {
  @FormUrlEncoded
  @POST("v4/token")
  suspend fun getToken(
    @Field("client_id") clientId: String,
    @Field("client_secret") secret: String,
    @Field("code") code: String,
    @Field("grant_type") grantType: String = "authorization_code"
  ): TokenResponseBody

  @FormUrlEncoded
  @POST("v4/token")
  fun refreshToken(
    @Field("client_id") clientId: String,
    @Field("client_secret") secret: String,
    @Field("refresh_token") refreshToken: String,
    @Field("grant_type") grantType: String = "refresh_token"
  ): Call<TokenResponseBody>
}
