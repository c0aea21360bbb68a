/*
 * Describes a report request by its date range, dimension types and metric types, none of which
 * may be null.
 */
package com.norsarix.adreport.data.remote.body.admob

import com.norsarix.adreport.data.remote.types.AdmobDimensionType
import com.norsarix.adreport.data.remote.types.AdmobMetricsType

class ReportSpecBody(
    val dateRange: DateRangeBody,
    val dimensions: List<AdmobDimensionType>,
    val metrics: List<AdmobMetricsType>,
)
