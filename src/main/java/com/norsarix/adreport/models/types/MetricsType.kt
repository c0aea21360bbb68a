/*
 * Lists the metrics a report can show, each with the string resource for its label.
 */
package com.norsarix.adreport.models.types

import com.norsarix.adreport.R

enum class MetricsType(
    val title: Int
) {
    ESTIMATED_EARNINGS(R.string.label_estimate_earnings),
    IMPRESSIONS(R.string.label_impressions),
    CLICKS(R.string.label_clicks),
    CPMV(R.string.label_cpmv)
}
