/*
 * Holds earnings, impressions, clicks, a stored cpmv and a currency for one report row, and turns
 * any chosen metric into display text or a chart value.
 */
package com.norsarix.adreport.models

import com.norsarix.adreport.extensions.toCurrencyValue
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.models.types.MetricsType.*
import java.io.Serializable

class ReportMetrics(
    var earnings: Double = 0.0,
    var impressions: Int = 0,
    var clicks: Int = 0,
    var cpmv: Double = 0.0,
    var currency: String = ""
) : Serializable {

    /**
     * Sums only the three counts, so a stored cpmv stays stale until it is recalculated from
     * calcEcpm.
     */
    fun add(metrics: ReportMetrics): ReportMetrics {
        earnings += metrics.earnings
        impressions += metrics.impressions
        clicks += metrics.clicks
        return this
    }

    /**
     * Earnings per thousand impressions: 3.0 over 1500 gives 2.0, and zero impressions gives 0.0
     * instead of dividing by zero.
     */
    fun calcEcpm() =
        if (impressions != 0) earnings * 1000 / impressions else 0.0

    /**
     * Only earnings and cpmv are formatted with the currency; the counts are plain integers.
     */
    fun toString(type: MetricsType) = when (type) {
        ESTIMATED_EARNINGS -> earnings.toCurrencyValue(currency)
        IMPRESSIONS -> impressions.toString()
        CLICKS -> clicks.toString()
        CPMV -> cpmv.toCurrencyValue(currency)
    }

    fun toValue(type: MetricsType) = when (type) {
        ESTIMATED_EARNINGS -> earnings.toFloat()
        IMPRESSIONS -> impressions.toFloat()
        CLICKS -> clicks.toFloat()
        CPMV -> cpmv.toFloat()
    }
}
