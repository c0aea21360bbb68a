package com.norsarix.adreport.data.remote.types

/**
 * Enumerates the fixed set of Adsense report dimension constants, none carrying data.
 */
enum class AdsenseDimensionType {
    DATE,
    WEEK,
    MONTH,
    AD_UNIT_ID,
    AD_UNIT_NAME,
    COUNTRY_NAME,
    COUNTRY_CODE,
    OWNED_SITE_DOMAIN_NAME,
    OWNED_SITE_ID
}
