/*
 * Wraps the nullable accounts list decoded from a response.
 */
package com.norsarix.adreport.data.remote.body.adsense

class AccountsResponseBody(
    val accounts: List<AccountBody>?,
)
