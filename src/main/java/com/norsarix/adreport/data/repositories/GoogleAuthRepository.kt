/*
 * Exchanges an account's stored auth code for access and refresh tokens, using the client id and
 * secret from string resources. The new tokens are written onto the account, which is then
 * persisted through StorageRepository. Failures go to the error handler and yield null.
 */
package com.norsarix.adreport.data.repositories

import android.content.Context
import com.norsarix.adreport.R
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.data.remote.api.GoogleAuthApi
import com.norsarix.adreport.data.remote.body.google_auth.TokenResponseBody
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.models.auth.UserAccount

class GoogleAuthRepository(private val context: Context,
                           private val storageRepository: StorageRepository,
                           private val errorHandler: ErrorHandler,
                           private val googleAuthApi: GoogleAuthApi) {

    suspend fun getTokens(account: UserAccount): TokenResponseBody? {
        // This early return sits outside the try, so a missing auth code returns null before any
        // resources are read or any request is made.
        val code = account.getToken(TokenType.AUTH_CODE) ?: return null
        return try {
            val clientId = context.getString(R.string.server_client_id)
            val secret = context.getString(R.string.client_secret)
            val result = googleAuthApi.getToken(clientId, secret, code)
            account.setToken(TokenType.ACCESS_TOKEN, result.accessToken)
            account.setToken(TokenType.REFRESH_TOKEN, result.refreshToken)
            // Both tokens are set before saving, so the stored copy carries them; if saving
            // throws, null is returned even though the caller's account object was already
            // changed.
            storageRepository.saveAccount(account)
            result
        } catch (exception: Exception) {
            errorHandler.handleException(exception)
            null
        }
    }
}
