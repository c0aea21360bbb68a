/*
 * Holds one account entry whose name may be absent in the decoded response.
 */
package com.norsarix.adreport.data.remote.body.admob

class AccountBody(
    val name: String?,
)
