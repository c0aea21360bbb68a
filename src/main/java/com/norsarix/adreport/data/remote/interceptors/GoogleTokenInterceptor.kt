/*
 * Attaches the stored access token as a Bearer Authorization header to each request. When the
 * server answers 401 with an UNAUTHENTICATED body and a refresh token is stored, it synchronously
 * exchanges that refresh token for a new access token, saves it and repeats the request once. The
 * storage repository and the auth Retrofit are obtained through lambdas on every use rather than
 * held as fields.
 */
package com.norsarix.adreport.data.remote.interceptors

import android.content.Context
import com.norsarix.adreport.R
import com.norsarix.adreport.data.remote.api.GoogleAuthApi
import com.norsarix.adreport.data.remote.body.google_auth.TokenResponseBody
import com.norsarix.adreport.data.repositories.StorageRepository
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.utils.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit

class GoogleTokenInterceptor(
    private val context: Context,
    private val logger: Logger,
    private val provideAuthRetrofit: () -> Retrofit,
    private val provideStorageRepository: () -> StorageRepository
) : Interceptor {

    /**
     * The builder is kept so the retry reuses the original request with only its header replaced.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val response = chain.proceed(addAccessToken(builder).build())
        val refreshToken = provideStorageRepository().getCurrentToken(TokenType.REFRESH_TOKEN)
        // Peek so the body stays readable when the original response is returned
        if (response.code() == 401 && response.body() != null &&
            response.peekBody(Long.MAX_VALUE).string().contains("UNAUTHENTICATED") &&
            refreshToken != null
        ) {
            // This is a blocking call on the interceptor's thread; a non-200 or empty reply falls
            // through to returning the first 401 response.
            val responseRefreshToken = refreshToken(refreshToken)
            if (responseRefreshToken.code() == 200 && responseRefreshToken.body() != null) {
                responseRefreshToken.body()!!.accessToken.also {
                    provideStorageRepository().saveCurrentToken(TokenType.ACCESS_TOKEN, it)
                }
                // The request is retried only once, and the retry's response is returned whatever
                // its code.
                return chain.proceed(addAccessToken(builder, responseRefreshToken.body()!!.accessToken).build())
            }
        }
        return response
    }

    /**
     * Uses its own Retrofit instance, with the client id and secret taken from string resources.
     */
    private fun refreshToken(refreshToken: String): retrofit2.Response<TokenResponseBody> {
        logger.d("Refresh token")
        return provideAuthRetrofit().create(GoogleAuthApi::class.java).refreshToken(
            context.getString(R.string.server_client_id),
            context.getString(R.string.client_secret),
            refreshToken
        ).execute()
    }

    private fun addAccessToken(
        builder: Request.Builder, accessToken: String?
    ): Request.Builder {
        if (accessToken != null) {
            logger.d("Access token added")
            // addHeader appends rather than replaces, so the old value is removed first to avoid
            // two Authorization headers.
            builder.removeHeader("Authorization")
            builder.addHeader("Authorization", "Bearer $accessToken")
        }
        return builder
    }

    private fun addAccessToken(
        builder: Request.Builder
    ): Request.Builder {
        return addAccessToken(builder, provideStorageRepository().getCurrentToken(TokenType.ACCESS_TOKEN))
    }
}
