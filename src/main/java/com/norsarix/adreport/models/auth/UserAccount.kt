/*
 * Holds one signed-in profile and the provider it came from. Its map of token strings is encoded
 * by setToken and decoded by getToken, so callers only handle plain text.
 */
package com.norsarix.adreport.models.auth

import android.util.Base64

class UserAccount(
    var id: String? = null,
    var displayName: String? = null,
    var email: String? = null,
    var photoUrl: String? = null,
    var authType: AuthType = AuthType.GOOGLE,
    var tokens: MutableMap<TokenType, String?> = mutableMapOf()
) {
    // Tokens are kept Base64-encoded in the map
    fun getToken(type: TokenType): String? {
        val token = tokens[type];
        return if (token != null) Base64.decode(token, Base64.DEFAULT).decodeToString() else null
    }
    fun setToken(type: TokenType, token: String?) {
        // A null token is stored as a null entry, and getToken returns null for it.
        this.tokens[type] = token?.let { Base64.encodeToString(it.toByteArray(), Base64.DEFAULT) }
    }
}
