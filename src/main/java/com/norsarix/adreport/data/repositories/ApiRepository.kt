/*
 * Declares suspend report generators; three take a DateRange while the main report takes no
 * arguments, and every one may return null.
 */
package com.norsarix.adreport.data.repositories

import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.DateRange
import com.norsarix.adreport.models.MainReport

interface ApiRepository {
    suspend fun generateCountriesReport(dateRange: DateRange): BaseReport?
    suspend fun generateAdBlocksReport(dateRange: DateRange): BaseReport?
    suspend fun generateMainReport(): MainReport?
    suspend fun generateSitesAndAppsReport(dateRange: DateRange): BaseReport?
}
