/*
 * Holds one report's ad blocks for a date range and reshapes them in place through calls that each
 * return this same report, so they chain. Merging, date naming, summary rows and filtering all
 * change the adBlocks list or the blocks' own metrics objects rather than copies. Order matters:
 * addSumValue totals whatever blocks exist at that moment, so a summary added before a merge does
 * not include the merged values.
 */
package com.norsarix.adreport.models

import com.norsarix.adreport.extensions.roundTo
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.models.types.MetricsType.*
import com.norsarix.adreport.models.types.ReportType
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BaseReport(
    var dateRange: DateRange,
    var type: ReportType = ReportType.ADBLOCKS,
    var adBlocks: MutableList<AdBlock> = mutableListOf()
) : Serializable {

    /**
     * Incoming blocks are matched by id. With withSum, a match gets clicks, earnings and
     * impressions added into this report's block, leaving cpmv and currency unchanged. Otherwise
     * the block is appended, so withSum=false can leave duplicate ids. A null report changes
     * nothing except the sort.
     */
    fun addReportValues(report: BaseReport?, withSum: Boolean = true): BaseReport {
        report?.adBlocks?.forEach { block ->
            val adBlock = adBlocks.find { it.id == block.id }
            if (withSum && adBlock != null) {
                adBlock.metrics.clicks += block.metrics.clicks
                adBlock.metrics.earnings += block.metrics.earnings
                adBlock.metrics.impressions += block.metrics.impressions
            } else
                adBlocks.add(block)
        }
        // The list is sorted by earnings, highest first, only in summing mode; a list that was
        // only appended to keeps its incoming order.
        if (withSum && adBlocks.size > 1)
            adBlocks.sortByDescending { it.metrics.earnings }
        return this
    }

    fun withDateName(): BaseReport {
        // Each name is replaced by its timestamp rendered as a day-month-year date in the default
        // locale and time zone.
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        adBlocks.forEach {
            it.name = sdf.format(Date(it.timestamp))
        }
        return this
    }

    fun addSumValue(name: String, top: Boolean = true): BaseReport {
        // An empty list gets no summary row.
        if (adBlocks.isNotEmpty()) {
            val sum = ReportMetrics()
            adBlocks.forEach {
                sum.clicks += it.metrics.clicks
                sum.earnings += it.metrics.earnings
                sum.impressions += it.metrics.impressions
                // Currency is overwritten on each pass, so the summary takes the last block's
                // currency.
                sum.currency = it.metrics.currency
            }
            // cpmv is recomputed from the totals rather than summed: earnings 5.0 over 2000
            // impressions gives 5.0*1000/2000 = 2.5.
            sum.cpmv = sum.calcEcpm().roundTo(2)
            // The summary row uses the reserved id "-100"
            if (top)
                adBlocks.add(0, AdBlock("-100", name, 0L, sum))
            else
                adBlocks.add(AdBlock("-100", name, 0L, sum))
        }
        return this
    }

    fun filterByAdBlock(adBlock: AdBlock?): BaseReport {
        // This local list shadows the property, so the lookups below search the list being
        // rebuilt, while this.adBlocks is the source.
        val adBlocks = mutableListOf<AdBlock>()
        // With no block given, blocks sharing a timestamp collapse into one, and the first block's
        // metrics object absorbs the rest; for example, earnings 1.0 and 2.0 at one timestamp
        // leave a single block with 3.0. With a block given, only blocks with the same id are
        // kept.
        adBlock.let { block ->
            if (block == null)
                this.adBlocks.forEach { adBlock ->
                    val index = adBlocks.indexOfFirst { it.timestamp == adBlock.timestamp }
                    if (index >= 0)
                        adBlocks[index].metrics.add(adBlock.metrics)
                    else
                        adBlocks.add(adBlock)
                }
            else adBlocks.addAll(this.adBlocks.filter { it.id == block.id })
        }
        // The result replaces the list, ordered by timestamp from oldest to newest.
        this.adBlocks = adBlocks.sortedBy { it.timestamp }.toMutableList()
        return this
    }

    /**
     * Only earnings and cpmv carry a currency, read from the first block, so an empty report also
     * yields null.
     */
    fun getCurrentCurrency(type: MetricsType): String? {
        return when (type) {
            ESTIMATED_EARNINGS, CPMV -> adBlocks.firstOrNull()?.metrics?.currency
            IMPRESSIONS -> null
            CLICKS -> null
        }
    }
}
