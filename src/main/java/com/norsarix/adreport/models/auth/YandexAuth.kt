/*
 * Runs Yandex sign-in for an AppCompatActivity through the Yandex auth SDK, which is created
 * lazily with logging enabled. signIn launches the SDK login screen. The host must pass its
 * activity result to onActivityResult, which extracts the token and wraps it in a UserAccount that
 * holds only the provider and the token under AUTH_CODE.
 */
package com.norsarix.adreport.models.auth

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.yandex.authsdk.YandexAuthException
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk

class YandexAuth(
    private val activity: AppCompatActivity
) {
    private var sdk: YandexAuthSdk? = null

    private var userAccount: UserAccount? = null

    private fun init() {

        sdk = YandexAuthSdk(activity, YandexAuthOptions.Builder(activity).enableLogging().build());
    }

    fun signIn() {
        if (sdk == null) init()

        val intent = sdk?.createLoginIntent(YandexAuthLoginOptions.Builder().build())
        // If the SDK returns no intent, nothing is launched and neither callback will fire.
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_LOGIN_SDK)
        }
    }

    fun signOut() {
        if (sdk == null) init()

    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onSuccess: (account: UserAccount) -> Unit, onFailure: (message: String) -> Unit) {
        if (requestCode == REQUEST_LOGIN_SDK) {
            // A recreated activity has a new YandexAuth, whose SDK is not created yet.
            if (sdk == null) init()
            try {
                // A YandexAuthException from extraction goes to onFailure instead; a cancelled
                // sign-in has no token and reports neither.
                val token = sdk?.extractToken(resultCode, data) ?: return
                // This account has no id, so UserAccounts.correct would remove it until an id is
                // assigned.
                userAccount = UserAccount(authType = AuthType.YANDEX)
                    .apply { setToken(TokenType.AUTH_CODE, token.value) }
                onSuccess(userAccount!!)
            } catch (e: YandexAuthException) {
                onFailure(e.localizedMessage ?: "")
            }
        }
    }
    
    companion object {
        private const val REQUEST_LOGIN_SDK = 2543
    }
}
