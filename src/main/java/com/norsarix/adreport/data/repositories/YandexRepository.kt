/*
 * Fetches ad statistics through YandexApi and maps each response into the app's report models.
 * Each public method formats its DateRange as a pair of zero-padded year-month-day strings and
 * chooses the breakdown fields. It then converts the response with the private extension functions
 * below into a BaseReport or a MainReport. The currency label is resolved once per response and
 * stamped on every metrics object. If the request or the mapping throws an Exception, it goes to
 * errorHandler and the method returns null.
 */
package com.norsarix.adreport.data.repositories

import android.content.Context
import com.squareup.moshi.Moshi
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.data.remote.api.YandexApi
import com.norsarix.adreport.data.remote.body.admob.ReportDateBody
import com.norsarix.adreport.data.remote.body.yandex.DataBody
import com.norsarix.adreport.data.remote.body.yandex.DimensionBody
import com.norsarix.adreport.data.remote.body.yandex.MeasureBody
import com.norsarix.adreport.data.remote.body.yandex.PointBody
import com.norsarix.adreport.data.remote.body.yandex.ReportResponseBody
import com.norsarix.adreport.extensions.toCurrencySign
import com.norsarix.adreport.extensions.toDate
import com.norsarix.adreport.models.AdBlock
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.DateRange
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.ReportMetrics
import com.norsarix.adreport.models.ReportPeriodValues
import com.norsarix.adreport.models.types.DateRangeType
import com.norsarix.adreport.models.types.ReportType
import com.norsarix.adreport.utils.AssetsUtils

class YandexRepository(
    private val context: Context,
    private val moshi: Moshi,
    private val errorHandler: ErrorHandler,
    private val assetsUtils: AssetsUtils,
    private val yandexApi: YandexApi
) : ApiRepository {

    override suspend fun generateMainReport(): MainReport? {
        // toMainReport buckets points by month, so the LAST_MONTH value can only be non-zero when
        // this range reaches back into the previous month.
        val dateRange = DateRange(DateRangeType.CUSTOM, ReportDateBody.getLastMonthStartDate(), ReportDateBody.getTodayDate())
        return try {
            val response = yandexApi.generateReport(
                periods = listOf(dateRange.toStartDate(), dateRange.toEndDate()),
                entityFields = null
            )
            response.toMainReport()
        } catch (e: Exception) {
            errorHandler.handleException(e)
            null
        }
    }

    override suspend fun generateAdBlocksReport(dateRange: DateRange): BaseReport? {
        return try {
            val response = yandexApi.generateReport(
                periods = listOf(dateRange.toStartDate(), dateRange.toEndDate()),
                entityFields = listOf("block_caption", "complex_block_id")
            )
            response.toBaseReport(dateRange, ReportType.ADBLOCKS)
        } catch (e: Exception) {
            errorHandler.handleException(e)
            null
        }
    }

    override suspend fun generateSitesAndAppsReport(dateRange: DateRange): BaseReport? {
        return try {
            val response = yandexApi.generateReport(
                periods = listOf(dateRange.toStartDate(), dateRange.toEndDate()),
                entityFields = listOf("page_caption", "page_id")
            )
            response.toBaseReport(dateRange, ReportType.SITES_AND_APPS)
        } catch (e: Exception) {
            errorHandler.handleException(e)
            null
        }
    }

    override suspend fun generateCountriesReport(dateRange: DateRange): BaseReport? {
        return try {
            val response = yandexApi.generateReport(
                periods = listOf(dateRange.toStartDate(), dateRange.toEndDate()),
                dimensionFields = listOf("date|day", "geo|country")
            )
            response.toBaseReport(dateRange, ReportType.COUNTRIES).apply {
                // Country points carry no block or page caption, so toAdBlock leaves their name
                // empty; copying the id gives each row a visible label.
                adBlocks.forEach { it.name = it.id }
            }
        } catch (e: Exception) {
            errorHandler.handleException(e)
            null
        }
    }

    /**
     * Produces one AdBlock per point, in response order. Repeated ids are not merged.
     */
    private fun ReportResponseBody.toBaseReport(dateRange: DateRange, type: ReportType): BaseReport {
        val baseReport = BaseReport(dateRange = dateRange, type = type)
        val currencyLabel = data.getCurrency()
        data.points.forEach {
            baseReport.adBlocks.add(it.toAdBlock(currencyLabel))
        }
        return baseReport
    }

    // Today and yesterday are the last two points; months are grouped by their "yyyy-MM" prefix.
    private fun ReportResponseBody.toMainReport(): MainReport {
        val points = data.points
        // distinct keeps the order in which months first appear. If points arrive in date order,
        // the last entry is the current month and the one before it is the previous month. With
        // only one month, beforeLastMonthIndex is -1 and getOrNull yields null, so LAST_MONTH then
        // sums only points whose monthOf is also null.
        val months = points.mapNotNull { it.monthOf() }.distinct()
        val lastPointIndex = points.lastIndex
        val lastMonthIndex = months.lastIndex
        val beforeLastMonthIndex = lastMonthIndex - 1

        val currencyLabel = data.getCurrency()

        // With fewer than two points, getOrNull returns null for today or yesterday, and an empty
        // ReportMetrics() is used in its place.
        val todayMetrics = points
            .getOrNull(lastPointIndex)
            ?.measures
            ?.firstOrNull()
            ?.toReportMetrics(currencyLabel) ?: ReportMetrics()

        val yesterdayMetrics = points
            .getOrNull(lastPointIndex - 1)
            ?.measures
            ?.firstOrNull()
            ?.toReportMetrics(currencyLabel) ?: ReportMetrics()

        val thisMonthMetrics = points
            .filter { it.monthOf() == months.getOrNull(lastMonthIndex) }
            .toReportMetricsSum(currencyLabel)

        val lastMonthMetrics = points
            .filter { it.monthOf() == months.getOrNull(beforeLastMonthIndex) }
            .toReportMetricsSum(currencyLabel)

        return MainReport(
            mutableListOf(
                ReportPeriodValues(DateRangeType.TODAY, todayMetrics),
                ReportPeriodValues(DateRangeType.YESTERDAY, yesterdayMetrics),
                ReportPeriodValues(DateRangeType.THIS_MONTH, thisMonthMetrics),
                ReportPeriodValues(DateRangeType.LAST_MONTH, lastMonthMetrics)
            )
        )
    }

    /**
     * For a date string like yyyy-MM-dd, this keeps only the yyyy-MM prefix. It returns null when
     * the point has no date.
     */
    private fun PointBody.monthOf() = dimensions.date?.firstOrNull()?.substring(0, 7)

    private fun PointBody.toAdBlock(currencyLabel: String): AdBlock {
        // The id is taken from the complex block id first, then the page id, then geo. The first
        // one present wins, and the id is an empty string when all three are null.
        val id = dimensions.complexBlockId ?: dimensions.pageId ?: dimensions.geo ?: ""
        val name = dimensions.blockCaption ?: dimensions.pageCaption ?: ""
        // The timestamp is 0L when the date is missing or toDate returns null.
        val timestamp = dimensions.toTimestamp()
        val reportMetrics = measures.toReportMetrics(currencyLabel)
        return AdBlock(id, name, timestamp, reportMetrics)
    }

    /**
     * Only the first measure is read. An empty list still yields a ReportMetrics with zero income,
     * impressions and clicks, carrying the given currency label.
     */
    private fun List<MeasureBody>.toReportMetrics(currencyLabel: String): ReportMetrics {
        with(this.firstOrNull()) {
            val income = this?.partnerNoNds ?: 0.00
            val impressions = this?.shows ?: 0
            val clicks = this?.clicksDirect ?: 0
            return ReportMetrics(income, impressions, clicks, currency = currencyLabel)
        }
    }

    private fun DimensionBody.toTimestamp(): Long =
        date?.firstOrNull()?.toDate("yyyy-MM-dd")?.time ?: 0L

    /**
     * toMainReport uses this for single days; each null field becomes zero.
     */
    private fun MeasureBody.toReportMetrics(currencyLabel: String): ReportMetrics {
        val income = partnerNoNds ?: 0.00
        val impressions = shows ?: 0
        val clicks = clicksDirect ?: 0
        return ReportMetrics(income, impressions, clicks, currency = currencyLabel)
    }

    /**
     * Adds up the first measure of every point, with missing values counted as zero. An empty list
     * gives all-zero metrics.
     */
    private fun List<PointBody>.toReportMetricsSum(currencyLabel: String): ReportMetrics {
        val income = this.sumOf { it.measures.firstOrNull()?.partnerNoNds ?: 0.00 }
        val impressions = this.sumOf { it.measures.firstOrNull()?.shows ?: 0 }
        val clicks = this.sumOf { it.measures.firstOrNull()?.clicksDirect ?: 0 }
        return ReportMetrics(income, impressions, clicks, currency = currencyLabel)
    }

    /**
     * Uses the first key of totals as a currency id and finds the currency entry with that id. Its
     * code is then converted to a sign. The result is an empty string when totals is empty, when
     * no entry matches, or when the code or its conversion is null.
     */
    private fun DataBody.getCurrency(): String {
        var currency = ""
        with(totals.keys.firstOrNull()) {
            currencies.firstOrNull { this != null && it.id == this }
        }?.let { currencyBody ->
            currencyBody.code?.toCurrencySign()?.let { code -> currency = code }
        }
        return currency
    }

    /**
     * Pads single digits for the request date format: 5 becomes "05", while 12 stays "12".
     */
    private fun Int.fillZeros() = if (this < 10) "0$this" else "$this"

    private fun DateRange.toStartDate(): String =
        "${startDate.year}-${startDate.month.fillZeros()}-${startDate.day.fillZeros()}"

    private fun DateRange.toEndDate(): String =
        "${endDate.year}-${endDate.month.fillZeros()}-${endDate.day.fillZeros()}"
}
