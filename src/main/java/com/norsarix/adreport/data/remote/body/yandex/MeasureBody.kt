/*
 * Numeric metrics of one report point, all nullable, read from JSON by Moshi.
 */
package com.norsarix.adreport.data.remote.body.yandex

import com.squareup.moshi.Json

class MeasureBody(
        @Json(name = "clicks_direct") val clicksDirect: Int?,
        val shows: Int?,
        @Json(name = "partner_wo_nds") val partnerNoNds: Double?,
        val hits: Int?,
)
