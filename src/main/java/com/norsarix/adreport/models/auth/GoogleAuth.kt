/*
 * Runs Google sign-in for an AppCompatActivity through a GoogleApiClient that is built lazily on
 * the first signIn or signOut call. signIn launches the account picker with
 * startActivityForResult. The host activity must then forward its own onActivityResult here, where
 * the request code is matched, the Google account is turned into a UserAccount carrying the server
 * auth code, and the outcome is reported through the success or failure callback. Because the
 * activity auto-manages the client, connection failures arrive at onConnectionFailed and are only
 * logged.
 */
package com.norsarix.adreport.models.auth

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.norsarix.adreport.R
import com.norsarix.adreport.utils.Logger

class GoogleAuth(
    private val activity: AppCompatActivity,
    private val logger: Logger
) : GoogleApiClient.OnConnectionFailedListener {

    private var apiClient: GoogleApiClient? = null

    private var userAccount: UserAccount? = null

    private fun init() {

        // Besides email, this asks for an offline server auth code; the true flag requests a code
        // that can yield a refresh token again even if access was granted before. It also asks for
        // the read-only AdMob, AdMob report and read-only AdSense scopes.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(activity.getString(R.string.server_client_id), true)
            .requestEmail()
            .requestScopes(
                Scope("https://www.googleapis.com/auth/admob.readonly"),
                Scope("https://www.googleapis.com/auth/admob.report"),
                Scope("https://www.googleapis.com/auth/adsense.readonly")
            )
            .build()

        // enableAutoManage ties connecting and disconnecting to the activity lifecycle and reports
        // failures to this listener.
        apiClient = GoogleApiClient.Builder(activity)
            .enableAutoManage(activity, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }

    fun signIn() {
        if (apiClient == null) init()

        // The non-null assertion holds because init has just built the client if it was missing.
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient!!)
        activity.startActivityForResult(signInIntent, RC_AUTH_CODE)
    }

    fun signOut() {
        if (apiClient == null) init()

        // Nothing is signed out unless the client is already connected.
        if (apiClient?.isConnected == true) {
            Auth.GoogleSignInApi.signOut(apiClient!!)

            apiClient?.disconnect()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onSuccess: (account: UserAccount) -> Unit, onFailure: (message: String) -> Unit) {
        // Results with another request code or with no data are ignored, and neither callback
        // runs.
        if (requestCode == RC_AUTH_CODE && data != null) {
            val signIn = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            val acc = signIn?.signInAccount
            if (acc != null && signIn.isSuccess) {
                userAccount = getSessionInfo(acc)
                onSuccess(userAccount!!)
            } else {
                // When the status carries no message, an empty string is passed to onFailure.
                val message = signIn?.status?.statusMessage ?: ""
                onFailure(message)
            }
        }
    }

    /**
     * The server auth code is stored through setToken under AUTH_CODE, so it ends up
     * Base64-encoded in the tokens map.
     */
    private fun getSessionInfo(account: GoogleSignInAccount): UserAccount {
        return UserAccount(
            id = account.id,
            displayName = account.displayName,
            email = account.email,
            photoUrl = account.photoUrl?.toString(),
            authType = AuthType.GOOGLE
        ).apply { setToken(TokenType.AUTH_CODE, account.serverAuthCode) }
    }

    /**
     * Failures are only logged, and "Connection error" is used when the result has no message.
     */
    override fun onConnectionFailed(e: ConnectionResult) {
        logger.e(e.errorMessage ?: "Connection error")
    }

    companion object {
        private const val RC_AUTH_CODE = 2456
    }
}
