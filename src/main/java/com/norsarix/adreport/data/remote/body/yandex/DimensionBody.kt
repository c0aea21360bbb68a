/*
 * Grouping values of one report point; Moshi maps the snake_case JSON keys to these properties,
 * and every field may be null.
 */
package com.norsarix.adreport.data.remote.body.yandex

import com.squareup.moshi.Json

class DimensionBody(
        @Json(name = "complex_block_id") val complexBlockId: String?,
        @Json(name = "block_caption") val blockCaption: String?,
        @Json(name = "page_id") val pageId: String?,
        @Json(name = "page_caption") val pageCaption: String?,
        val geo: String?,
        val date: List<String>?,
)
