/*
 * Lists the preset date ranges a report can cover, plus a user-picked custom one, each tied to the
 * string resource that labels it.
 */
package com.norsarix.adreport.models.types

import com.norsarix.adreport.R

enum class DateRangeType(
    val title: Int
) {
    TODAY(R.string.label_today),
    YESTERDAY(R.string.label_yesterday),
    THIS_MONTH(R.string.label_this_month),
    LAST_MONTH(R.string.label_last_month),
    LAST_30_DAYS(R.string.label_30_days),
    LAST_90_DAYS(R.string.label_90_days),
    CUSTOM(R.string.label_custom_period),
}
