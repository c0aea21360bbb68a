package com.norsarix.adreport.data.remote.types

/**
 * Enumerates the three Admob report metric constants, none carrying extra data.
 */
enum class AdmobMetricsType {
    IMPRESSIONS,
    CLICKS,
    ESTIMATED_EARNINGS
}
