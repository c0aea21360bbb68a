/*
 * Holds report rows of cells and headers as string maps, and either may be absent.
 */
package com.norsarix.adreport.data.remote.body.adsense

class ReportResponseBody(
    val rows: List<CellsRowBody>?,
    val headers: List<Map<String, String>>?,
)
