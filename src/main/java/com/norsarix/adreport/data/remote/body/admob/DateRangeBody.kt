package com.norsarix.adreport.data.remote.body.admob

/**
 * Both dates are inclusive.
 */
class DateRangeBody(val startDate: ReportDateBody, val endDate: ReportDateBody)
