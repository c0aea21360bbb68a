/*
 * Wraps a LineChart with a progress bar and a no-data label to chart one metric of a BaseReport.
 * show turns the report's adBlocks into a single line, using each block's list index as its x
 * value. It then attaches an axis formatter and a marker that map x back to
 * adBlocks[index].timestamp for their date text. setLoading only toggles the spinner and hides the
 * no-data label while data is pending.
 */
package com.norsarix.adreport.ui.views.report_chart

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.norsarix.adreport.R
import com.norsarix.adreport.extensions.toCurrencyValue
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.types.MetricsType
import java.text.SimpleDateFormat
import java.util.Locale

class ReportChartView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val lineChart: LineChart
    private val progressBar: ProgressBar
    private val txtNoData: TextView

    init {
        inflate(context, R.layout.view_report_chart, this)
        lineChart = findViewById(R.id.line_chart)
        progressBar = findViewById(R.id.progress_bar)
        txtNoData = findViewById(R.id.txt_no_data)
    }

    /**
     * Stopping the loading state does not bring the no-data label back. Only toLineData, run from
     * show, sets that label's visibility again.
     */
    fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) VISIBLE else GONE
        if (isLoading) {
            txtNoData.visibility = GONE
        }
    }

    /**
     * The axis formatter and the marker both hold this report, so the chart's x values must stay
     * adBlock indices. The data is assigned last, after all settings, and postInvalidate queues a
     * redraw.
     */
    fun show(report: BaseReport, type: MetricsType) {
        val lineData = report.toLineData(type)
        val currentCurrency = report.getCurrentCurrency(type)
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.valueFormatter =
            DateValueFormatter(report, report.toXDateFormat())
        lineChart.axisRight.isEnabled = false
        lineChart.description.isEnabled = false
        lineChart.legend.isEnabled = true
        lineChart.setDrawGridBackground(false)
        lineChart.setTouchEnabled(true)
        lineChart.setDrawGridBackground(false)
        lineChart.isDragEnabled = false
        lineChart.setScaleEnabled(false)
        lineChart.setNoDataText(context.getString(R.string.label_no_data))

        ChartMarkerView(
            context,
            R.layout.view_chart_marker,
            report,
            report.toMarkerDateFormat(),
            currentCurrency
        ).apply {
            chartView = lineChart
            lineChart.marker = this
        }

        lineChart.data = lineData
        lineChart.postInvalidate()
    }

    /**
     * The index of each block becomes its x value. For example, 5 blocks give 4 entries with x
     * from 0 to 3. With zero or one block there are no entries, and as a side effect the no-data
     * label is shown.
     */
    private fun BaseReport.toLineData(metricsType: MetricsType): LineData {
        // The last ad block is left out of the chart
        val entries = adBlocks.dropLast(1).mapIndexed { index, adBlock ->
            Entry(index.toFloat(), adBlock.metrics.toValue(metricsType))
        }

        val dataSet = LineDataSet(entries, context.getString(metricsType.title))
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        dataSet.lineWidth = 1.8f
        dataSet.setDrawCircles(false)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.enableDashedHighlightLine(10f, 5f, 0f)
        dataSet.setDrawFilled(true)
        dataSet.color = resources.getColor(R.color.colorPrimary)
        dataSet.highLightColor = resources.getColor(R.color.black)
        dataSet.fillColor = resources.getColor(R.color.colorPrimary)

        txtNoData.visibility = if (entries.isEmpty()) VISIBLE else GONE

        return LineData(dataSet)
    }

    private fun BaseReport.toMarkerDateFormat() = "dd MMM yyyy"

    /**
     * Picks the axis date pattern from the span, counted in whole calendar years and months with
     * days ignored. Example: start 2021 month 11, end 2022 month 2. The year gap is 1, which is
     * not above 1, and the month span is 1*12 + 2 - 11 = 3, which is above 2, so the pattern is
     * "MMM".
     */
    private fun BaseReport.toXDateFormat() = when {
        dateRange.endDate.year - dateRange.startDate.year > 1 -> "yyyy"
        (dateRange.endDate.year - dateRange.startDate.year) * 12 +
                dateRange.endDate.month - dateRange.startDate.month > 2 -> "MMM"
        else -> "dd.MM"
    }


    class ChartMarkerView(
        context: Context, layoutResource: Int,
        private val report: BaseReport,
        private val format: String,
        private val currency: String?
    ) : MarkerView(context, layoutResource) {

        private var txtContent: TextView = findViewById(R.id.txt_content)
        private var txtDate: TextView = findViewById(R.id.txt_date)

        override fun refreshContent(e: Entry, highlight: Highlight) {
            // A y with no fraction prints as a whole number, so 12.0 shows "12" while 12.5 stays
            // "12.5".
            val value = if (e.y == e.y.toInt().toFloat()) e.y.toInt() else e.y
            val position = e.x.toInt()
            var date: String? = null
            // An x that falls outside adBlocks leaves date null, and the date line is then shown
            // empty.
            report.adBlocks.getOrNull(position)?.let {
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                date = sdf.format(it.timestamp)
            }
            // A null currency means the metric is shown as a plain number rather than a formatted
            // currency value.
            txtContent.text = when (currency) {
                null -> value.toString()
                else -> value.toDouble().toCurrencyValue(currency)
            }
            txtDate.text = date ?: ""

            // The base call comes after the texts are set, so the marker is measured and laid out
            // with the new content.
            super.refreshContent(e, highlight)
        }

        override fun getOffset(): MPPointF {
            // Centres the marker over the point and lifts it by its full height plus 40 px. For
            // example, width 200 and height 80 give an offset of (-100, -120).
            return MPPointF((-(width / 2)).toFloat(), (-height - 40).toFloat())
        }
    }


    class DateValueFormatter(
        private val report: BaseReport,
        private val format: String
    ) : ValueFormatter() {

        override fun getAxisLabel(value: Float, axis: AxisBase): String {
            // Fractional axis positions are truncated, so 2.7 reads block 2. Positions outside
            // adBlocks get an empty label.
            report.adBlocks.getOrNull(value.toInt())?.let {
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                return sdf.format(it.timestamp)
            }
            return ""
        }
    }
}
