// Stand-in for the chart library (com.github.mikephil.charting), a renderer that is not rebuilt here: the chart
// keeps the data, formatter and marker it is given and draws nothing. See README.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

open class ComponentBase {
    var isEnabled = true
}

open class AxisBase : ComponentBase() {
    var valueFormatter: ValueFormatter? = null
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()

class Description : ComponentBase()

class Legend : ComponentBase()

/**
 * Inflates its layout into itself, so subclasses find their views from their constructor on.
 */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    var chartView: View? = null

    init {
        inflate(context, layoutResource, this)
    }

    open fun refreshContent(e: Entry, highlight: Highlight) {}

    open fun getOffset() = MPPointF(0f, 0f)
}
