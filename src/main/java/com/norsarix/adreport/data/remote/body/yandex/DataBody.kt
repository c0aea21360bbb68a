/*
 * Moshi-shaped report data: chart points, per-key totals and currency entries.
 */
package com.norsarix.adreport.data.remote.body.yandex

class DataBody(
    val points: List<PointBody>,
    val totals: Map<Int, Any>,
    val currencies: List<CurrencyBody>,
)
