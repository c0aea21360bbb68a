/*
 * Lists the two sign-in providers, each paired with a drawable icon resource.
 */
package com.norsarix.adreport.models.auth

import com.norsarix.adreport.R

enum class AuthType(val icon: Int) {
    GOOGLE(R.drawable.google),
    YANDEX(R.drawable.yandex)
}
