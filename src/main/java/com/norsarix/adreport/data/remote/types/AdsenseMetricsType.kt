package com.norsarix.adreport.data.remote.types

/**
 * Enumerates the three Adsense report metric constants, none carrying extra data.
 */
enum class AdsenseMetricsType {
    IMPRESSIONS,
    CLICKS,
    ESTIMATED_EARNINGS
}
