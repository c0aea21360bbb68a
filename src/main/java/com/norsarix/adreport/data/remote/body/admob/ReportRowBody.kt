package com.norsarix.adreport.data.remote.body.admob

/**
 * Pairs an optional header row and an optional data row in one report entry.
 */
class ReportRowBody(val header: RowBody?, val row: RowBody?)
