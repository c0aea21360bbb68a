/*
 * Enumerates the fixed set of Admob report dimension constants, none carrying data.
 */
package com.norsarix.adreport.data.remote.types

enum class AdmobDimensionType {
    DATE,
    WEEK,
    MONTH,
    AD_UNIT,
    COUNTRY,
    APP
}
