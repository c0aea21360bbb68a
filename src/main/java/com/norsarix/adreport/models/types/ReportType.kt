/*
 * Lists the report breakdowns, each with its title string resource.
 */
package com.norsarix.adreport.models.types

import com.norsarix.adreport.R

enum class ReportType(
    val title: Int
) {
    SITES_AND_APPS(R.string.title_sites_and_apps),
    COUNTRIES(R.string.title_countries),
    ADBLOCKS(R.string.title_adblocks)
}
