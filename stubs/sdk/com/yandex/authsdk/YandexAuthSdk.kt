// Stand-in for the Yandex sign-in SDK (com.yandex.authsdk), a sign-in service that is not rebuilt here: its
// login intent goes to the host (ACTION_LOGIN), which answers with the token, or an error, in the result intent.
// See README.
package com.yandex.authsdk

import android.app.Activity
import android.content.Context
import android.content.Intent

class YandexAuthOptions(val context: Context, val isLoggingEnabled: Boolean) {
    class Builder(private val context: Context) {
        private var logging = false

        fun enableLogging() = apply { logging = true }

        fun build() = YandexAuthOptions(context, logging)
    }
}

class YandexAuthLoginOptions {
    class Builder {
        fun build() = YandexAuthLoginOptions()
    }
}

class YandexAuthToken(val value: String, val expiresIn: Long)

class YandexAuthException(message: String) : Exception(message)

class YandexAuthSdk(private val context: Context, val options: YandexAuthOptions) {

    fun createLoginIntent(loginOptions: YandexAuthLoginOptions): Intent =
        Intent(ACTION_LOGIN).setPackage(context.packageName)

    /**
     * Null when the sign-in was cancelled; an error in the result throws.
     */
    fun extractToken(resultCode: Int, data: Intent?): YandexAuthToken? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        data.getStringExtra(EXTRA_ERROR)?.let { throw YandexAuthException(it) }
        val token = data.getStringExtra(EXTRA_TOKEN) ?: return null
        return YandexAuthToken(token, data.getLongExtra(EXTRA_EXPIRES_IN, 0))
    }

    companion object {
        const val ACTION_LOGIN = "com.yandex.authsdk.action.LOGIN"
        const val EXTRA_TOKEN = "com.yandex.authsdk.EXTRA_TOKEN"
        const val EXTRA_EXPIRES_IN = "com.yandex.authsdk.EXTRA_EXPIRES_IN"
        const val EXTRA_ERROR = "com.yandex.authsdk.EXTRA_ERROR"
    }
}
