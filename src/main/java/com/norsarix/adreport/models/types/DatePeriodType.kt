/*
 * Lists the report period choices, each paired with the string resource used as its label.
 */
package com.norsarix.adreport.models.types

import com.norsarix.adreport.R

enum class DatePeriodType(
    val title: Int
) {
    ALL(R.string.label_all_time),
    DAY(R.string.label_day),
    WEEK(R.string.label_week),
    MONTH(R.string.label_month),
    YEAR(R.string.label_year)
}
