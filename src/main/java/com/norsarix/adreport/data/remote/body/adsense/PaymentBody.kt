/*
 * Describes one payment by name, date and amount string, each optional.
 */
package com.norsarix.adreport.data.remote.body.adsense

import com.norsarix.adreport.data.remote.body.admob.ReportDateBody

class PaymentBody(
    val name: String?,
    val date: ReportDateBody?,
    val amount: String?,
)
