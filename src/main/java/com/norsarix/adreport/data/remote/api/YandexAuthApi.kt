/*
 * Declares the login info request; the caller supplies the full Authorization header value on each
 * call, and the response decodes into InfoResponseBody.
 */
package com.norsarix.adreport.data.remote.api

import com.norsarix.adreport.data.remote.body.yandex_auth.InfoResponseBody
import retrofit2.http.GET
import retrofit2.http.Header

interface YandexAuthApi {
  @GET("info")
  suspend fun getInfo(
    @Header(AUTH_HEADER_NAME) authorization: String
  ): InfoResponseBody

  companion object {
    const val AUTH_HEADER_NAME = "Authorization"
    const val AUTH_HEADER_VALUE = "OAuth"
    const val BASE_URL = "https://login.yandex.ru/"
  }
}
