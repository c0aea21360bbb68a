/*
 * Groups a row's dimension values, metric values and localization settings, all optional.
 */
package com.norsarix.adreport.data.remote.body.admob

class RowBody(
    val dimensionValues: DimensionValuesBody?,
    val metricValues: MetricValuesBody?,
    val localizationSettings: LocalizationSettingsBody?,
)
