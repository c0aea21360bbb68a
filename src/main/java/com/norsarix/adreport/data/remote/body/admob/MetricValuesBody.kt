/*
 * Moshi maps the upper-case JSON keys onto earnings, clicks and impressions values, each optional.
 */
package com.norsarix.adreport.data.remote.body.admob

import com.squareup.moshi.Json

class MetricValuesBody(
    @Json(name = "ESTIMATED_EARNINGS") val earnings: ValueBody?,
    @Json(name = "CLICKS") val clicks: ValueBody?,
    @Json(name = "IMPRESSIONS") val impressions: ValueBody?,
)
