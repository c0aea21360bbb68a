package com.norsarix.adreport.data.remote.body.admob

/**
 * Wraps a report spec as the top-level request payload.
 */
class ReportRequestBody(val reportSpec: ReportSpecBody)
