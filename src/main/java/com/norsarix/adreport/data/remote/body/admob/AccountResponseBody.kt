/*
 * Wraps a nullable list of account entries decoded from a response.
 */
package com.norsarix.adreport.data.remote.body.admob

class AccountResponseBody(
    val account: List<AccountBody>?,
)
