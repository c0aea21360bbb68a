/*
 * Holds a range type with start and end dates; the request body built from it carries only the two
 * dates, and toString prints each as year-month-day, joined by " - ".
 */
package com.norsarix.adreport.models

import com.norsarix.adreport.data.remote.body.admob.DateRangeBody
import com.norsarix.adreport.data.remote.body.admob.ReportDateBody
import com.norsarix.adreport.extensions.format
import com.norsarix.adreport.models.types.DateRangeType
import java.io.Serializable

class DateRange(
    var type: DateRangeType,
    var startDate: ReportDateBody,
    var endDate: ReportDateBody
) : Serializable {

    fun toDateRangeBody() =
        DateRangeBody(startDate, endDate)

    override fun toString(): String {
        return "${startDate.year}-${startDate.month.format(2)}-${startDate.day.format(2)} - " +
                "${endDate.year}-${endDate.month.format(2)}-${endDate.day.format(2)}"
    }
}
