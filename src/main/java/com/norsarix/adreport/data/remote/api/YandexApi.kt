/*
 * Declares one suspend report request. Its defaults ask for today's main statistics by day and
 * block caption, in Russian when the device language is Russian and in English otherwise.
 */
package com.norsarix.adreport.data.remote.api

import com.norsarix.adreport.data.remote.body.yandex.ReportResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Locale

interface YandexApi {

  @GET("get.json")
  suspend fun generateReport(
    @Query("lang") lang: String = if (Locale.getDefault().language == "ru") "ru" else "en",
    @Query("period") periods: List<String> = listOf("today"),
    @Query("field") fields: List<String> = listOf("partner_wo_nds", "shows", "hits", "clicks_direct"),
    @Query("stat_type") statType: String = "main",
    @Query("dimension_field") dimensionFields: List<String> = listOf("date|day"),
    @Query("entity_field") entityFields: List<String>? = listOf("block_caption")
  ): ReportResponseBody

  companion object {
    const val AUTH_HEADER_NAME = "Authorization"
    const val AUTH_HEADER_VALUE = "OAuth"
    const val BASE_URL = "https://partner2.yandex.ru/api/statistics2/"
  }
}
