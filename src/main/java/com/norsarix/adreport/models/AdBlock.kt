/*
 * Serializable report row holding an id, display name, timestamp and metrics.
 */
package com.norsarix.adreport.models

import java.io.Serializable

class AdBlock(
    var id: String,
    var name: String,
    var timestamp: Long,
    var metrics: ReportMetrics
) : Serializable
