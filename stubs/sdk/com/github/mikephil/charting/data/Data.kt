// Stand-in for the chart library (com.github.mikephil.charting), a renderer that is not rebuilt here: the chart
// keeps the data, formatter and marker it is given and draws nothing. See README.
package com.github.mikephil.charting.data

open class Entry(val x: Float, val y: Float)

class LineDataSet(val entries: List<Entry>, val label: String) {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var mode = Mode.LINEAR
    var lineWidth = 1f
    var color = 0
    var highLightColor = 0
    var fillColor = 0

    fun setDrawCircles(enabled: Boolean) {}

    fun setDrawCircleHole(enabled: Boolean) {}

    fun setDrawValues(enabled: Boolean) {}

    fun setDrawFilled(enabled: Boolean) {}

    fun enableDashedHighlightLine(lineLength: Float, spaceLength: Float, phase: Float) {}
}

class LineData(vararg dataSets: LineDataSet) {
    val dataSets: List<LineDataSet> = dataSets.toList()
}
