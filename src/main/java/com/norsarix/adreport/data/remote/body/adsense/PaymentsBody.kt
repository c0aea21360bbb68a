/*
 * Wraps a nullable list of payment entries decoded from a response.
 */
package com.norsarix.adreport.data.remote.body.adsense

class PaymentsBody(
    val payments: List<PaymentBody>?,
)
