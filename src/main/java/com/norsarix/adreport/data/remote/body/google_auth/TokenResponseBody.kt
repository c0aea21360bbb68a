package com.norsarix.adreport.data.remote.body.google_auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// {
//  "access_token": <access_token>,
//  "refresh_token": <refresh_token>,
//  "token_type": <token_type>,
//  "expires_in": <expires_in>,
//  "id_token": <id_token>
//}

@JsonClass(generateAdapter = true)
data class TokenResponseBody(
    @Json(name = "access_token") val accessToken: String?,
    @Json(name = "refresh_token") val refreshToken: String?,
    @Json(name = "token_type") val tokenType: String?,
    @Json(name = "id_token") val idToken: String?,
    @Json(name = "expires_in") val expiresIn: Int?,
)
