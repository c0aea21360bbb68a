/*
 * Keys under which UserAccount stores its Base64-encoded string values.
 */
package com.norsarix.adreport.models.auth

enum class TokenType {
    AUTH_CODE,
    ACCESS_TOKEN,
    REFRESH_TOKEN,
    ADMOB_NAME,
    ADSENSE_NAME
}
