/*
 * One report row pairing its grouping dimensions with a list of measures.
 */
package com.norsarix.adreport.data.remote.body.yandex

class PointBody(
        val dimensions: DimensionBody,
        val measures: List<MeasureBody>,
)
