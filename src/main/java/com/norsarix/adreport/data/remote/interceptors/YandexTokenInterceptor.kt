/*
 * Adds the token stored in the AUTH_CODE slot to every request, using the header name and value
 * prefix defined on YandexApi. Responses pass through unchanged, with no refresh or retry.
 */
package com.norsarix.adreport.data.remote.interceptors

import com.norsarix.adreport.data.remote.api.YandexApi
import com.norsarix.adreport.data.repositories.StorageRepository
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.utils.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

// TODO: добавить рефреш токена
class YandexTokenInterceptor(
    private val logger: Logger,
    private val provideStorageRepository: () -> StorageRepository
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        return chain.proceed(addOauthToken(builder).build())
    }

    private fun addOauthToken(
        builder: Request.Builder, accessToken: String?
    ): Request.Builder {
        // With no stored token, the request goes out exactly as the caller built it.
        if (accessToken != null) {
            // Removing first keeps a single auth header, since addHeader appends rather than
            // replaces.
            builder.removeHeader(YandexApi.AUTH_HEADER_NAME)
            builder.addHeader(YandexApi.AUTH_HEADER_NAME, "${YandexApi.AUTH_HEADER_VALUE} $accessToken")
        }
        return builder
    }

    private fun addOauthToken(
        builder: Request.Builder
    ): Request.Builder {
        return addOauthToken(builder, provideStorageRepository().getCurrentToken(TokenType.AUTH_CODE))
    }
}
