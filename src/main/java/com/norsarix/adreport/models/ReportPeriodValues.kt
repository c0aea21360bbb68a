/*
 * Pairs a date range type with the metrics totalled for it.
 */
package com.norsarix.adreport.models

import com.norsarix.adreport.models.types.DateRangeType
import java.io.Serializable

class ReportPeriodValues(val dateRange: DateRangeType, val metrics: ReportMetrics) : Serializable
