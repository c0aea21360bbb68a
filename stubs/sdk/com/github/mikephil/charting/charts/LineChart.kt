// Stand-in for the chart library (com.github.mikephil.charting), a renderer that is not rebuilt here: the chart
// keeps the data, formatter and marker it is given and draws nothing. See README.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val xAxis = XAxis()
    val axisRight = YAxis()
    val description = Description()
    val legend = Legend()
    var marker: MarkerView? = null
    var data: LineData? = null
    var isDragEnabled = true

    fun setDrawGridBackground(enabled: Boolean) {}

    fun setTouchEnabled(enabled: Boolean) {}

    fun setScaleEnabled(enabled: Boolean) {}

    fun setNoDataText(text: String) {}
}
