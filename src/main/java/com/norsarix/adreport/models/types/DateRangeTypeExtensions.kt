/*
 * Turns a date range choice into a concrete DateRange whose bounds come from the ReportDateBody
 * helpers, so callers keep only the enum and get dates worked out at call time.
 */
package com.norsarix.adreport.models.types

import com.norsarix.adreport.data.remote.body.admob.ReportDateBody
import com.norsarix.adreport.models.DateRange
import java.util.Date

/**
 * Dates are computed on each call, so the same constant gives different ranges on different days;
 * start and end are read only for CUSTOM.
 */
fun DateRangeType.toDateRange(start: Date? = null, end: Date? = null): DateRange {
    return when (this) {
        DateRangeType.TODAY -> DateRange(
            type = this,
            startDate = ReportDateBody.getTodayDate(),
            endDate = ReportDateBody.getTodayDate()
        )

        DateRangeType.YESTERDAY ->
            DateRange(
                type = this,
                startDate = ReportDateBody.getAddedDate(0, 0, -1),
                endDate = ReportDateBody.getAddedDate(0, 0, -1)
            )

        DateRangeType.THIS_MONTH ->
            DateRange(
                type = this,
                startDate = ReportDateBody.getThisMonthStartDate(),
                endDate = ReportDateBody.getTodayDate()
            )

        DateRangeType.LAST_MONTH ->
            DateRange(
                type = this,
                startDate = ReportDateBody.getLastMonthStartDate(),
                endDate = ReportDateBody.getLastMonthEndDate()
            )

        // Reaches back with the same helper YESTERDAY uses for one day back, but with -30, and
        // always ends today.
        DateRangeType.LAST_30_DAYS ->
            DateRange(
                type = this,
                startDate = ReportDateBody.getAddedDate(0, 0, -30),
                endDate = ReportDateBody.getTodayDate()
            )

        DateRangeType.LAST_90_DAYS ->
            DateRange(
                type = this,
                startDate = ReportDateBody.getAddedDate(0, 0, -90),
                endDate = ReportDateBody.getTodayDate()
            )

        // A missing start or end falls back to the current moment, so CUSTOM called with no
        // arguments gives a range that both starts and ends now.
        DateRangeType.CUSTOM ->
            DateRange(
                type = this,
                startDate = ReportDateBody.fromDate(start ?: Date()),
                endDate = ReportDateBody.fromDate(end ?: Date())
            )

        else -> {
            // A constant without its own branch gets today's range and is labelled TODAY rather
            // than as itself.
            DateRange(
                type = DateRangeType.TODAY,
                startDate = ReportDateBody.getTodayDate(),
                endDate = ReportDateBody.getTodayDate()
            )
        }
    }
}
