/*
 * Declares the AdSense endpoints as suspend calls: list the accounts, and for a given account
 * fetch payments, alerts or a generated report.
 */
package com.norsarix.adreport.data.remote.api

import com.norsarix.adreport.data.remote.body.adsense.AccountsResponseBody
import com.norsarix.adreport.data.remote.body.adsense.AlertsBody
import com.norsarix.adreport.data.remote.body.adsense.PaymentsBody
import com.norsarix.adreport.data.remote.body.adsense.ReportResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AdsenseApi {
  @GET("accounts")
  suspend fun getAccounts(
  ): AccountsResponseBody

  @GET("accounts/{account}/payments")
  suspend fun getPayments(
    @Path("account") account: String,
  ): PaymentsBody

  @GET("accounts/{account}/alerts")
  suspend fun getAlerts(
    @Path("account") account: String,
  ): AlertsBody

  /**
   * Each list element becomes its own query pair, so metrics = [A, B] sends metrics=A&metrics=B.
   * Any null date part is left out of the URL, so leaving all six defaults sends no date range.
   */
  @GET("accounts/{account}/reports:generate")
  suspend fun generateReport(
    @Path("account") account: String,
    @Query("metrics") metrics: List<String>,
    @Query("dimensions") dimensions: List<String>,
    @Query("startDate.year") startYear: Int? = null,
    @Query("startDate.month") startMonth: Int? = null,
    @Query("startDate.day") startDay: Int? = null,
    @Query("endDate.year") endYear: Int? = null,
    @Query("endDate.month") endMonth: Int? = null,
    @Query("endDate.day") endDay: Int? = null
  ): ReportResponseBody

  companion object {
    const val BASE_URL = "https://adsense.googleapis.com/v2/"
  }
}
