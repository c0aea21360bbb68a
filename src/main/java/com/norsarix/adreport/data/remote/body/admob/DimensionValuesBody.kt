/*
 * Moshi maps the upper-case JSON keys onto per-row dimension values, each of which is optional.
 */
package com.norsarix.adreport.data.remote.body.admob

import com.squareup.moshi.Json

class DimensionValuesBody(
    @Json(name = "DATE") val date: ValueBody?,
    @Json(name = "AD_UNIT") val adUnit: ValueBody?,
    @Json(name = "COUNTRY") val country: ValueBody?,
    @Json(name = "APP") val app: ValueBody?,
)
