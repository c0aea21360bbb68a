/*
 * Builds AdMob earnings reports from the AdMob API and maps the returned rows into the app's
 * report models. Each generate method picks dimensions, sends the same three metrics through
 * getRows, and converts the rows. Any exception goes to errorHandler and the method returns null.
 * getRows returns null unless localStorage.isAdmob is set and an account name is stored under
 * ADMOB_NAME, which getAccount saves, so getAccount has to succeed before any report can be built.
 * The currency sign comes from the first row whose header carries a currency code.
 */
package com.norsarix.adreport.data.repositories

import com.norsarix.adreport.data.local.LocalStorage
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.data.remote.api.AdmobApi
import com.norsarix.adreport.data.remote.body.admob.DateRangeBody
import com.norsarix.adreport.data.remote.body.admob.ReportDateBody
import com.norsarix.adreport.data.remote.body.admob.ReportRequestBody
import com.norsarix.adreport.data.remote.body.admob.ReportRowBody
import com.norsarix.adreport.data.remote.body.admob.ReportSpecBody
import com.norsarix.adreport.data.remote.types.AdmobDimensionType
import com.norsarix.adreport.data.remote.types.AdmobMetricsType
import com.norsarix.adreport.extensions.fromMicros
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

class AdmobRepository(
    private val localStorage: LocalStorage,
    private val storageRepository: StorageRepository,
    private val errorHandler: ErrorHandler,
    private val admobApi: AdmobApi
) : ApiRepository {

    override suspend fun generateMainReport(): MainReport? {
        // One range, from the start of last month to today, lets a single request cover today,
        // yesterday and both month totals.
        val dateRange = DateRange(
            DateRangeType.CUSTOM,
            ReportDateBody.getLastMonthStartDate(),
            ReportDateBody.getTodayDate()
        )

        val metrics = getDefaultMetrics()
        // With DATE as the only dimension, each data row holds one day's totals, which the main
        // report filters by day or month prefix.
        val dimensions = listOf(AdmobDimensionType.DATE)

        return try {
            val dateRangeBody = dateRange.toDateRangeBody()
            val rows = getRows(metrics, dimensions, dateRangeBody)
            // Null rows, meaning AdMob is disabled or no account is stored, give a null report
            // without reaching errorHandler.
            return rows?.let {
                getAdmobMainReport(it)
            }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            null
        }
    }

    override suspend fun generateAdBlocksReport(dateRange: DateRange): BaseReport? {
        val metrics = getDefaultMetrics()
        // Rows come back per ad unit per day, so the same ad unit appears once for each active day
        // in the range.
        val dimensions = listOf(AdmobDimensionType.AD_UNIT, AdmobDimensionType.DATE)

        return try {
            val dateRangeBody = dateRange.toDateRangeBody()
            val rows = getRows(metrics, dimensions, dateRangeBody)
            return rows?.let {
                getAdmobAdBlocksReport(dateRange, it)
            }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            null
        }
    }

    override suspend fun generateSitesAndAppsReport(dateRange: DateRange): BaseReport? {
        val metrics = getDefaultMetrics()
        val dimensions = listOf(AdmobDimensionType.APP, AdmobDimensionType.DATE)

        return try {
            val dateRangeBody = dateRange.toDateRangeBody()
            val rows = getRows(metrics, dimensions, dateRangeBody)
            return rows?.let {
                // Reuses the ad-blocks mapping; toAdUnit and toAdUnitId fall back to the app label
                // and value, so APP rows are kept instead of being filtered out as blank.
                getAdmobAdBlocksReport(dateRange, it)
            }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            null
        }
    }

    override suspend fun generateCountriesReport(dateRange: DateRange): BaseReport? {
        val metrics = getDefaultMetrics()
        val dimensions = listOf(AdmobDimensionType.COUNTRY, AdmobDimensionType.DATE)

        return try {
            val dateRangeBody = dateRange.toDateRangeBody()
            val rows = getRows(metrics, dimensions, dateRangeBody)
            return rows?.let {
                // Country rows use their own mapping because the country dimension has a code
                // value and the name is derived from it.
                getAdmobCountriesReport(dateRange, it)
            }
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            null
        }
    }

    /**
     * Takes the name of the first listed account and stores it under ADMOB_NAME, where getRows
     * reads it as the account path for report requests.
     */
    suspend fun getAccount(): String? {
        return try {
            val accounts = admobApi.getAccounts()
            val account = accounts.account?.firstOrNull()?.name
            // The result of firstOrNull is saved as is, so with no accounts the stored value is
            // whatever saveCurrentToken makes of null.
            storageRepository.saveCurrentToken(TokenType.ADMOB_NAME, account)
            return account
        } catch (ex: Exception) {
            errorHandler.handleException(ex)
            null
        }
    }

    /**
     * Returns null when AdMob is not enabled or no account is stored, and otherwise the raw rows
     * from generateReport, which may include rows without row data.
     */
    private suspend fun getRows(
        metrics: List<AdmobMetricsType>,
        dimensions: List<AdmobDimensionType>,
        dateRange: DateRangeBody
    ): List<ReportRowBody>? {
        if (!localStorage.isAdmob) {
            return null
        }

        val account = storageRepository.getCurrentToken(TokenType.ADMOB_NAME)
        if (account != null) {
            return admobApi.generateReport(
                account,
                ReportRequestBody(ReportSpecBody(dateRange, dimensions, metrics))
            )
        }
        return null
    }

    private fun getAdmobMainReport(rows: List<ReportRowBody>): MainReport {
        val currency = getCurrency(rows)
        // The yyyyMM of last month and of this month, the months that the request covers
        val lastMonthsList = listOf(ReportDateBody.getLastMonthStartDate(), ReportDateBody.getTodayDate())
            .map { String.format(Locale.US, "%d%02d", it.year, it.month) }

        // The rows of today's and yesterday's dates; a day without activity has no row, so its
        // figures are zero.
        val dayRow = { date: ReportDateBody ->
            val day = String.format(Locale.US, "%d%02d%02d", date.year, date.month, date.day)
            rows.lastOrNull { it.row?.dimensionValues?.date?.value == day } ?: ReportRowBody(null, null)
        }
        // A day with no matching row gets the empty ReportRowBody, so toReportMetrics turns all
        // its figures into zero.
        val today = toReportMetrics(dayRow(ReportDateBody.getTodayDate()), currency)
        val yesterday = toReportMetrics(dayRow(ReportDateBody.getAddedDate(days = -1)), currency)
        // Current month keys on the last entry of lastMonthsList (today's yyyyMM). Earnings are
        // summed in micros first and converted and rounded once, so per-day rounding errors don't
        // add up. Rows lacking a metric add 0.
        val currentMonth = rows.filter {
            it.row?.dimensionValues?.date?.value?.startsWith(lastMonthsList.last()) == true
        }.let { currentMonthRows ->
            ReportMetrics(
                currentMonthRows.sumOf { it.row?.metricValues?.earnings?.microsValue ?: 0L }.fromMicros().roundTo(2),
                currentMonthRows.sumOf { it.row?.metricValues?.impressions?.integerValue ?: 0 },
                currentMonthRows.sumOf { it.row?.metricValues?.clicks?.integerValue ?: 0 },
                currency = currency
            )
        }
        // Last month keys on the first entry, the yyyyMM of last month's start, and is summed the
        // same way as the current month.
        val lastMonth = rows.filter {
            it.row?.dimensionValues?.date?.value?.startsWith(lastMonthsList.first()) == true
        }.let { lastMonthRows ->
            ReportMetrics(
                lastMonthRows.sumOf { it.row?.metricValues?.earnings?.microsValue ?: 0L }.fromMicros().roundTo(2),
                lastMonthRows.sumOf { it.row?.metricValues?.impressions?.integerValue ?: 0 },
                lastMonthRows.sumOf { it.row?.metricValues?.clicks?.integerValue ?: 0 },
                currency = currency
            )
        }

        // Periods are added in a fixed order: today, yesterday, this month, last month.
        return MainReport(
            mutableListOf<ReportPeriodValues>().apply {
                add(ReportPeriodValues(DateRangeType.TODAY, today))
                add(ReportPeriodValues(DateRangeType.YESTERDAY, yesterday))
                add(ReportPeriodValues(DateRangeType.THIS_MONTH, currentMonth))
                add(ReportPeriodValues(DateRangeType.LAST_MONTH, lastMonth))
            }
        )
    }

    private fun getAdmobAdBlocksReport(
        dateRange: DateRange,
        rows: List<ReportRowBody>
    ): BaseReport {
        val currency = getCurrency(rows)
        return BaseReport(dateRange).apply {
            // Rows with no ad unit or app label, such as rows without row data, are dropped. Each
            // remaining row becomes its own AdBlock with no merging across days.
            adBlocks += rows.filter { toAdUnit(it).isNotBlank() }.map { row ->
                AdBlock(
                    id = toAdUnitId(row),
                    name = toAdUnit(row),
                    timestamp = toTimestamp(row),
                    metrics = toReportMetrics(row, currency)
                )
            }
        }
    }

    private fun getAdmobCountriesReport(
        dateRange: DateRange,
        rows: List<ReportRowBody>
    ): BaseReport {
        val currency = getCurrency(rows)
        return BaseReport(dateRange).apply {
            // Rows without a country code give a blank name from toCountry and are dropped.
            adBlocks += rows.filter { toCountry(it).isNotBlank() }.map { row ->
                AdBlock(
                    id = toCountryCode(row),
                    name = toCountry(row),
                    timestamp = toTimestamp(row),
                    metrics = toReportMetrics(row, currency)
                )
            }
        }
    }

    /**
     * Each missing metric becomes zero. Earnings are converted from micros and rounded to two
     * decimals per row.
     */
    private fun toReportMetrics(reportRow: ReportRowBody, currency: String): ReportMetrics {
        return ReportMetrics(
            earnings = reportRow.row?.metricValues?.earnings?.microsValue?.let {
                it.fromMicros().roundTo(2)
            } ?: 0.0,
            impressions = reportRow.row?.metricValues?.impressions?.integerValue ?: 0,
            clicks = reportRow.row?.metricValues?.clicks?.integerValue ?: 0,
            currency = currency
        )
    }

    /**
     * Ad unit label first, then app label, so one function serves both the ad-blocks and the
     * sites-and-apps reports. It is empty when neither is present.
     */
    private fun toAdUnit(reportRow: ReportRowBody): String {
        return reportRow.row?.dimensionValues?.adUnit?.displayLabel
            ?: reportRow.row?.dimensionValues?.app?.displayLabel
            ?: ""
    }

    private fun toAdUnitId(reportRow: ReportRowBody): String {
        return reportRow.row?.dimensionValues?.adUnit?.value
            ?: reportRow.row?.dimensionValues?.app?.value
            ?: ""
    }

    private fun toCountryCode(reportRow: ReportRowBody): String {
        return reportRow.row?.dimensionValues?.country?.value ?: ""
    }

    private fun toCountry(reportRow: ReportRowBody): String {
        // Locale with an empty language and the region code gives the country name in the device's
        // default locale, for example "DE" shows as "Germany" under an English locale.
        return reportRow.row?.dimensionValues?.country?.value?.let {
            Locale("", it).displayCountry
        } ?: ""
    }

    /**
     * Parses the yyyyMMdd date dimension into epoch milliseconds. It is 0 when the row has no date
     * or toDate yields null.
     */
    private fun toTimestamp(reportRow: ReportRowBody): Long {
        return reportRow.row?.dimensionValues?.date?.value?.let {
            it.toDate("yyyyMMdd")
        }?.time ?: 0L
    }

    /**
     * Only the first row with a currency code is used, and its code is turned into a sign by
     * toCurrencySign. It is empty when no row has a code.
     */
    private fun getCurrency(rows: List<ReportRowBody>): String {
        return rows.firstOrNull {
            it.header?.localizationSettings?.currencyCode != null
        }?.header?.localizationSettings?.currencyCode?.toCurrencySign() ?: ""
    }

    /**
     * All reports request the same earnings, impressions and clicks, which are the only metric
     * values toReportMetrics and the month sums read.
     */
    private fun getDefaultMetrics(): List<AdmobMetricsType>
            = listOf(
                AdmobMetricsType.ESTIMATED_EARNINGS,
                AdmobMetricsType.IMPRESSIONS,
                AdmobMetricsType.CLICKS)
}
