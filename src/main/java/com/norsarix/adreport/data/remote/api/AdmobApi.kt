/*
 * Declares the AdMob endpoints as suspend calls resolved against BASE_URL: list the accounts, then
 * generate a network report for one account from a request body.
 */
package com.norsarix.adreport.data.remote.api

import com.norsarix.adreport.data.remote.body.admob.AccountResponseBody
import com.norsarix.adreport.data.remote.body.admob.ReportRequestBody
import com.norsarix.adreport.data.remote.body.admob.ReportRowBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AdmobApi {
  @GET("accounts")
  suspend fun getAccounts(
  ): AccountResponseBody

  @POST("accounts/{account}/networkReport:generate")
  suspend fun generateReport(
    @Path("account") account: String,
    @Body body: ReportRequestBody,
  ): List<ReportRowBody>

  companion object {
    // The trailing slash lets the relative paths resolve under v1/.
    const val BASE_URL = "https://admob.googleapis.com/v1/"
  }
}
