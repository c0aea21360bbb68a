/*
 * Gets the AdSense account, payments, alerts and earnings reports from the API, and turns report
 * rows into MainReport and BaseReport models. getAccount stores the first account name under
 * TokenType.ADSENSE_NAME, and getToken reads that value back for every later request; with no
 * stored value, those requests return null without calling the API. Each public method catches any
 * exception, passes it to errorHandler and returns null. The report methods pick metrics and
 * dimensions, fetch through getResult, then hand the rows to a processing method that reads cells
 * by position, so the request order fixes each cell's meaning.
 */
package com.norsarix.adreport.data.repositories

import com.norsarix.adreport.data.local.LocalStorage
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.data.remote.api.AdsenseApi
import com.norsarix.adreport.data.remote.body.admob.ReportDateBody
import com.norsarix.adreport.data.remote.body.adsense.AlertBody
import com.norsarix.adreport.data.remote.body.adsense.CellBody
import com.norsarix.adreport.data.remote.body.adsense.CellsRowBody
import com.norsarix.adreport.data.remote.body.adsense.PaymentBody
import com.norsarix.adreport.data.remote.body.adsense.ReportResponseBody
import com.norsarix.adreport.extensions.roundTo
import com.norsarix.adreport.extensions.toCurrencySign
import com.norsarix.adreport.extensions.toDate
import com.norsarix.adreport.models.AdBlock
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.DateRange
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.ReportMetrics
import com.norsarix.adreport.models.ReportPeriodValues
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.models.types.DateRangeType
import java.util.Locale

/**
 * Needs the stored account name and the localStorage.isAdsense flag before any report can be
 * produced.
 */
class AdsenseRepository(private val localStorage: LocalStorage,
                        private val storageRepository: StorageRepository,
                        private val errorHandler: ErrorHandler,
                        private val adsenseApi: AdsenseApi) : ApiRepository {

    /**
     * Uses only the first account. Its name, possibly null, is saved before being returned, so a
     * later getToken sees whatever this call last stored.
     */
    suspend fun getAccount(): String? {
        try {
            val response = adsenseApi.getAccounts()
            val accountName = response.accounts?.firstOrNull()?.name
            storageRepository.saveCurrentToken(TokenType.ADSENSE_NAME, accountName)
            return accountName
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }
        return null
    }

    suspend fun getPayments(): List<PaymentBody>? {
        try {
            // The elvis return leaves the method before any request is made when no account name
            // is stored.
            val response = adsenseApi.getPayments(getToken() ?: return null)
            return response.payments
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }
        return null;
    }

    suspend fun getAlerts(): List<AlertBody>? {
        try {
            val response = adsenseApi.getAlerts(getToken() ?: return null)
            return response.alerts
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }
        return null;
    }

    private suspend fun getResult(metrics: List<String>, dimensions: List<String>,
                                  startDate: ReportDateBody, endDate: ReportDateBody): ReportResponseBody? {
        // When the AdSense flag is off this returns null, and callers turn a null result into a
        // null report through result?.run.
        if (!localStorage.isAdsense) return null
        val token = getToken() ?: return null
        // Each date is sent as separate year, month and day values.
        return adsenseApi.generateReport(token, metrics, dimensions, startDate.year, startDate.month, startDate.day,
                endDate.year, endDate.month, endDate.day)
    }

    /**
     * Returns the account name saved by getAccount, used as the path token in every API call.
     */
    private fun getToken() = storageRepository.getCurrentToken(TokenType.ADSENSE_NAME)


    //Public reports
    override suspend fun generateMainReport(): MainReport? {
        // Starts at the first day of last month, so a single request covers today, yesterday, this
        // month and last month.
        val dateRange = DateRange(DateRangeType.CUSTOM, ReportDateBody.getLastMonthStartDate(), ReportDateBody.getTodayDate())
        val metrics = getDefaultMetrics()
        val dimensions = listOf("DATE")
        val result: ReportResponseBody?

        try {
            result = getResult(metrics, dimensions, dateRange.startDate, dateRange.endDate)
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            return null
        }

        try {
            return result?.run { getAdsenseMainReport(this) }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }

        return null
    }

    private fun getCurrency(result: ReportResponseBody): String {
        // Uses the first header map that has a currencyCode key and converts it with
        // toCurrencySign; when there is none, the currency is an empty string.
        return result.headers?.firstOrNull { it.containsKey("currencyCode") }?.get("currencyCode")?.toCurrencySign()
                ?: ""
    }

    override suspend fun generateAdBlocksReport(dateRange: DateRange): BaseReport? {
        val metrics = getDefaultMetrics()
        // The order of dimensions sets cell positions: id at 0, name at 1, date at 2, then the
        // three metrics at 3 to 5, as toAdBlock expects.
        val dimensions = listOf("AD_UNIT_ID", "AD_UNIT_NAME", "DATE")
        val result: ReportResponseBody?

        try {
            result = getResult(metrics, dimensions, dateRange.startDate, dateRange.endDate)
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            return null
        }

        try {
            return result?.run { getAdsenseAdBlocksReport(dateRange, this) }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }

        return null
    }

    override suspend fun generateCountriesReport(dateRange: DateRange): BaseReport? {
        val metrics = getDefaultMetrics()
        // Cells 0 and 1 both hold the country code; getAdsenseCountriesReport later replaces the
        // name at cell 1 with a display name.
        val dimensions = listOf("COUNTRY_CODE", "COUNTRY_CODE", "DATE")
        val result: ReportResponseBody?

        try {
            result = getResult(metrics, dimensions, dateRange.startDate, dateRange.endDate)
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            return null
        }

        try {
            return result?.run { getAdsenseCountriesReport(dateRange, this) }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }

        return null
    }

    override suspend fun generateSitesAndAppsReport(dateRange: DateRange): BaseReport? {
        val metrics = getDefaultMetrics()
        // Site id, domain and date sit at the same positions as the ad unit columns, so the ad
        // block processing reads these rows too.
        val dimensions = listOf("OWNED_SITE_ID", "OWNED_SITE_DOMAIN_NAME", "DATE")
        val result: ReportResponseBody?

        try {
            result = getResult(metrics, dimensions, dateRange.startDate, dateRange.endDate)
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            return null
        }

        try {
            return result?.run { getAdsenseAdBlocksReport(dateRange, this) }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
        }

        return null
    }


    //Processing
    private fun getAdsenseMainReport(result: ReportResponseBody) : MainReport {

        // A missing rows list gives an empty report with zero metrics, not a failure.
        val rows = result.rows ?: listOf()
        val currency = getCurrency(result)
        // "yyyy-MM" of last month and of this month, the months that the request covers
        val months = listOf(ReportDateBody.getLastMonthStartDate(), ReportDateBody.getTodayDate())
                .map { String.format(Locale.US, "%d-%02d", it.year, it.month) }

        // Cells follow the request order: 0 is DATE, then earnings, impressions and clicks at 1 to
        // 3. A day without activity has no row, so its figures are zero.
        val dayData = { date: ReportDateBody ->
            val day = String.format(Locale.US, "%d-%02d-%02d", date.year, date.month, date.day)
            rows.lastOrNull { it.cells[0].value == day } ?: CellsRowBody(List(4) { CellBody(null) })
        }
        // If several rows share the same date, lastOrNull takes the last one.
        val todayData = dayData(ReportDateBody.getTodayDate())

        // A missing or unparsable earnings value becomes 0.0, and so do counts that are not
        // integers.
        val today = ReportMetrics(todayData.cells[1].value?.toDoubleOrNull()?.roundTo(2) ?: .0,
                todayData.cells[2].value?.toIntOrNull() ?: 0,
                todayData.cells[3].value?.toIntOrNull() ?: 0, currency = currency)

        // Even on the first day of a month, yesterday falls inside last month, which the request
        // range still covers.
        val yesterdayData = dayData(ReportDateBody.getAddedDate(days = -1))
        val yesterday = ReportMetrics(yesterdayData.cells[1].value?.toDoubleOrNull()?.roundTo(2) ?: .0,
                yesterdayData.cells[2].value?.toIntOrNull() ?: 0,
                yesterdayData.cells[3].value?.toIntOrNull() ?: 0, currency = currency)

        // months.last() is the current month and months.first() is last month.
        val thisMonthData = rows.filter { it.cells[0].value?.startsWith(months.last()) == true }
        // Each daily earnings value passes through roundTo(2) before summing, so the total is a
        // sum of the rounded days. The zero-padded month prefix keeps month 1 from matching months
        // 10 to 12.
        val thisMonth = ReportMetrics(thisMonthData.sumOf { it.cells[1].value?.toDoubleOrNull()?.roundTo(2) ?: .0 },
                thisMonthData.sumOf { it.cells[2].value?.toIntOrNull() ?: 0 },
                thisMonthData.sumOf { it.cells[3].value?.toIntOrNull() ?: 0 }, currency = currency)

        // In January the prefix carries the previous year, because it is built from that date's
        // own year and month.
        val lastMonthData = rows.filter { it.cells[0].value?.startsWith(months.first()) == true }
        val lastMonth = ReportMetrics(lastMonthData.sumOf { it.cells[1].value?.toDoubleOrNull()?.roundTo(2) ?: .0 },
                lastMonthData.sumOf { it.cells[2].value?.toIntOrNull() ?: 0 },
                lastMonthData.sumOf { it.cells[3].value?.toIntOrNull() ?: 0 }, currency = currency)

        // The list order is today, yesterday, this month, then last month.
        return MainReport(mutableListOf(ReportPeriodValues(DateRangeType.TODAY, today),
                ReportPeriodValues(DateRangeType.YESTERDAY, yesterday),
                ReportPeriodValues(DateRangeType.THIS_MONTH, thisMonth),
                ReportPeriodValues(DateRangeType.LAST_MONTH, lastMonth)))
    }

    /**
     * Adds one AdBlock per row, in row order, with no merging, so a unit with activity on five
     * dates yields five blocks.
     */
    private fun getAdsenseAdBlocksReport(dateRange: DateRange, result: ReportResponseBody): BaseReport {

        val rows = result.rows ?: listOf()
        val currency = getCurrency(result)
        val report = BaseReport(dateRange)
        rows.forEach { report.adBlocks.add(it.cells.toAdBlock(currency)) }

        return report
    }

    private fun getAdsenseCountriesReport(dateRange: DateRange, result: ReportResponseBody): BaseReport {

        val rows = result.rows ?: listOf()
        val currency = getCurrency(result)
        val report = BaseReport(dateRange)
        // Locale("", code).displayName turns the country code into a country name in the default
        // locale.
        rows.forEach { report.adBlocks.add(it.cells.toAdBlock(currency).apply { name = Locale("", name).displayName }) }

        return report
    }

    /**
     * A row with fewer cells than shift + 6 throws IndexOutOfBounds, which the caller's second try
     * catches as a null report. A date that toDate cannot turn into a value gives time 0. Earnings
     * are not rounded here, unlike in the main report.
     */
    private fun List<CellBody>.toAdBlock(currency: String, shift: Int = 0) = AdBlock(this[0].value ?: "",
            this[1].value ?: "",
            this[2].value?.toDate("yyyy-MM-dd")?.time ?: 0,
            ReportMetrics(this[shift + 3].value?.toDoubleOrNull() ?: .0,
                    this[shift + 4].value?.toIntOrNull() ?: 0,
                    this[shift + 5].value?.toIntOrNull() ?: 0, currency = currency))

    /**
     * This order places earnings, impressions and clicks at cells 1 to 3 in the main report and 3
     * to 5 in the ad block rows; reordering it changes both.
     */
    private fun getDefaultMetrics() = listOf("ESTIMATED_EARNINGS", "IMPRESSIONS", "CLICKS")


}
