/*
 * Shows a chart and a list for one report, optionally narrowed to a single ad block, and lets the
 * user change the period and the metric. The launch helper packs the ad block, report type, metric
 * and date range into the intent, and onCreate reads them back in initData before the first load.
 * Each refreshReport call replaces report with a filtered, date-named copy that has a sum entry
 * added, then redraws the chart and rebuilds the list. Picking a new metric redraws from the
 * report already held, without loading again.
 */
package com.norsarix.adreport.ui.screens.report_chart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.models.AdBlock
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.DateRange
import com.norsarix.adreport.models.types.DateRangeType
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.models.types.ReportType
import com.norsarix.adreport.models.types.toDateRange
import com.norsarix.adreport.ui.dialogs.DateDialogPicker
import com.norsarix.adreport.ui.dialogs.SelectDialogFragment
import com.norsarix.adreport.ui.screens.base.BaseActivity
import com.norsarix.adreport.ui.screens.report.ReportAdapter
import com.norsarix.adreport.ui.views.report_chart.ReportChartView

class ReportChartActivity : BaseActivity() {

    private val reportChart by lazy { findViewById<ReportChartView>(R.id.report_chart) }
    private val layoutPeriod by lazy { findViewById<View>(R.id.layout_period) }
    val txtPeriod by lazy { findViewById<TextView>(R.id.txt_period) }
    private val rvItems by lazy { findViewById<RecyclerView>(R.id.rv_items) }
    private var adapter: ReportAdapter? = null

    private var adblock: AdBlock? = null
    private var metricsType = MetricsType.ESTIMATED_EARNINGS
    /**
     * The defaults here are overwritten by intent extras in initData, and the whole object is
     * replaced after each load, so its current type and dateRange are what the next request uses.
     */
    var report = BaseReport(DateRangeType.TODAY.toDateRange(), ReportType.ADBLOCKS)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_chart)
        initToolbar(true)
        // initData must run before refreshReport, because the request reads report.type and
        // report.dateRange, which are set from the extras.
        initData()
        initDateRange()
        initViews()
        refreshReport()
        ads?.initNative()
    }

    private fun initData() {
        // A missing or wrong-typed extra leaves the field at its default through as? and ?:, and a
        // null adblock also makes the title fall back to the generic report title.
        adblock = intent.getSerializableExtra("param_adblock") as? AdBlock
        metricsType =
            intent.getSerializableExtra("param_metrics_type") as? MetricsType ?: metricsType
        report.type = intent.getSerializableExtra("param_report_type") as? ReportType ?: report.type
        report.dateRange =
            intent.getSerializableExtra("param_date_range") as? DateRange ?: report.dateRange
        title = adblock?.name ?: getString(R.string.title_report)
        // A custom range shows its own toString text, while a preset range shows the title string
        // of its type.
        txtPeriod.text = if (report.dateRange.type == DateRangeType.CUSTOM) {
            report.dateRange.toString()
        } else getString(report.dateRange.type.title)
    }

    private fun initViews() {
        rvItems?.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
    }

    private fun initAdapter() {
        // A new adapter is built on every load or metric change, so the list always matches the
        // current metric and data, and the ad blocks are shown in reverse of the report's order.
        adapter = ReportAdapter(metricsType, report.adBlocks.reversed())
        rvItems?.adapter = adapter
    }

    private fun initDateRange() {
        layoutPeriod.setOnClickListener {
            val items = DateRangeType.values().map { getString(it.title) }.toTypedArray()
            SelectDialogFragment.launch(this, null, items) {
                // The chosen index maps back through values() in the same order the labels were
                // built, so label and type line up.
                val type = DateRangeType.values()[it]
                if (type == DateRangeType.CUSTOM) {
                    // While the date picker is open, the label shows the custom placeholder, and
                    // report stays unchanged until both dates are picked.
                    txtPeriod.text = getString(R.string.label_custom_period)
                    DateDialogPicker().show(this, null) { dateStart, dateEnd ->
                        report.dateRange = type.toDateRange(dateStart, dateEnd)
                        txtPeriod.text = report.dateRange.toString()
                        refreshReport()
                    }
                } else {
                    report.dateRange = type.toDateRange()
                    txtPeriod.text = getString(type.title)
                    refreshReport()
                }
            }
        }
    }

    fun refreshReport() {
        // The loading state is cleared only inside the callback, once the new report is ready.
        reportChart.apply { setLoading(true) }
        reportRepository.generateBaseReport(this, report.dateRange, report.type, false) {
            report = it
                .filterByAdBlock(adblock)
                .withDateName()
                .addSumValue(getString(R.string.label_sum), false)
            reportChart.apply { setLoading(false) }
            reportChart.show(report, metricsType)
            initAdapter()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chart, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_param -> {
                SelectDialogFragment.launch(
                    this,
                    MetricsType.values().map { getString(it.title) }.toTypedArray(),
                    MetricsType.values().indexOf(metricsType)
                ) {
                    metricsType = MetricsType.values()[it]
                    reportChart.show(report, metricsType)
                    initAdapter()
                }
                true
            }
            R.id.action_refresh -> {
                refreshReport()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun launch(
            context: Context,
            reportType: ReportType,
            metricsType: MetricsType,
            dateRange: DateRange,
            adblock: AdBlock?,
        ) {
            // These keys must match the ones read in initData, or the activity silently falls back
            // to its defaults.
            context.startActivity(Intent(context, ReportChartActivity::class.java)
                .putExtra("param_adblock", adblock)
                .putExtra("param_report_type", reportType)
                .putExtra("param_metrics_type", metricsType)
                .putExtra("param_date_range", dateRange)
            )
        }
    }
}
