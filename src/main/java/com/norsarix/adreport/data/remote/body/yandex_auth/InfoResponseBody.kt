/*
 * Account info reply decoded by a generated Moshi adapter; each field is null when absent.
 */
package com.norsarix.adreport.data.remote.body.yandex_auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InfoResponseBody(
	@Json(name = "default_email") val defaultEmail: String?,
	@Json(name = "real_name") val realName: String?,
	val id: String?,
)
