/*
 * Holds one account entry whose name may be absent in the decoded response.
 */
package com.norsarix.adreport.data.remote.body.adsense

class AccountBody(
    val name: String?,
)
