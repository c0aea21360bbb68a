/*
 * Sends the account's stored auth code, prefixed with YandexAuthApi.AUTH_HEADER_VALUE and a space,
 * to fetch profile info. It then copies the returned id, default email and real name onto the
 * account and persists it. Any failure is passed to the error handler and the function returns
 * null.
 */
package com.norsarix.adreport.data.repositories

import android.content.Context
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.data.remote.api.YandexAuthApi
import com.norsarix.adreport.data.remote.body.yandex_auth.InfoResponseBody
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.models.auth.UserAccount

class YandexAuthRepository(private val context: Context,
                           private val storageRepository: StorageRepository,
                           private val errorHandler: ErrorHandler,
                           private val yandexAuthApi: YandexAuthApi) {

    suspend fun getInfo(account: UserAccount): InfoResponseBody? {
        return try {
            // Unlike the Google flow, this missing-code return is inside the try, but it still
            // yields null with no request made.
            val token = account.getToken(TokenType.AUTH_CODE) ?: return null
            val result = yandexAuthApi.getInfo("${YandexAuthApi.AUTH_HEADER_VALUE} $token")
            // These fields are set before saveAccount, so the saved copy carries the API's values;
            // if saving throws, the caller's account stays modified while null is returned.
            account.id = result.id
            account.email = result.defaultEmail
            account.displayName = result.realName
            storageRepository.saveAccount(account)
            result
        } catch (exception: Exception) {
            errorHandler.handleException(exception)
            null
        }
    }
}
