/*
 * Collects metrics per date range type and merges another report in, summing periods whose range
 * type matches and appending the rest.
 */
package com.norsarix.adreport.models

import com.norsarix.adreport.extensions.roundTo
import java.io.Serializable

class MainReport(val periods: MutableList<ReportPeriodValues> = mutableListOf()) : Serializable {

    fun addReportValues(report: MainReport?): MainReport {
        report?.periods?.forEach { reportPeriod ->
            val list = periods.filter { it.dateRange == reportPeriod.dateRange }
            if (list.isEmpty()) {
                periods.add(reportPeriod)
            } else list.forEach {
                it.metrics.addMetrics(reportPeriod.metrics)
            }
        }
        return this
    }

    /**
     * Unlike ReportMetrics.add, this rounds earnings to two places after each merge and leaves
     * cpmv and currency untouched.
     */
    private fun ReportMetrics.addMetrics(metrics: ReportMetrics): ReportMetrics {
        earnings += metrics.earnings
        impressions += metrics.impressions
        clicks += metrics.clicks
        earnings = earnings.roundTo(2)
        return this
    }
}
