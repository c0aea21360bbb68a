/*
 * Shows one metrics type's rows from a MainReport, or an empty layout when the report has no
 * periods. The type is passed in the arguments as its enum ordinal and the report as a
 * Serializable. onCreate reads them back, with fallbacks, before onCreateView builds the views and
 * the adapter. Tapping a row opens the chart screen for that period and metrics type.
 */
package com.norsarix.adreport.ui.screens.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.ReportPeriodValues
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.models.types.ReportType
import com.norsarix.adreport.models.types.toDateRange
import com.norsarix.adreport.ui.screens.base.BaseFragment
import com.norsarix.adreport.ui.screens.report_chart.ReportChartActivity

class MainFragment : BaseFragment() {

    companion object {
        private const val ARG_METRICS_TYPE = "param_metrics_type"
        private const val ARG_REPORT = "param_report"

        fun newInstance(metricsType: MetricsType, report: MainReport): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            // The type is stored as its ordinal, so the order of the MetricsType constants must
            // not change between writing and reading it back.
            args.putInt(ARG_METRICS_TYPE, metricsType.ordinal)
            args.putSerializable(ARG_REPORT, report)
            fragment.arguments = args
            return fragment
        }
    }

    // Params
    private lateinit var metricsType: MetricsType
    private lateinit var report: MainReport

    // View
    private var rvItems: RecyclerView? = null
    private var layoutEmpty: View? = null

    // Adapter
    private var adapter: MainAdapter? = null

    // ========== START ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // If the key is missing, getInt returns 0, which picks the first constant. An
            // out-of-range ordinal, such as 99, makes getOrNull return null, so the type falls
            // back to ESTIMATED_EARNINGS.
            metricsType = MetricsType.values().getOrNull(it.getInt(ARG_METRICS_TYPE)) ?: MetricsType.ESTIMATED_EARNINGS
            // The safe cast yields null when the value is missing or of another type, and an empty
            // report is used instead.
            report = it.getSerializable(ARG_REPORT) as? MainReport ?: MainReport()
        } ?: let {
            metricsType = MetricsType.ESTIMATED_EARNINGS
            report = MainReport()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        initViews(view)
        initAdapter()
        return view
    }

    // ========== INITs ==========

    private fun initViews(view: View) {
        this.rvItems = view.findViewById(R.id.rv_items)
        this.layoutEmpty = view.findViewById(R.id.layout_empty)

        // The fragment starts in the empty state; initAdapter then sets the real visibility from
        // the report.
        this.rvItems?.visibility = View.GONE
        this.layoutEmpty?.visibility = View.VISIBLE
    }

    private fun initAdapter() {
        this.adapter = MainAdapter(requireContext(), metricsType, report.periods, object : MainAdapter.OnItemClickListener {
            override fun onClick(item: ReportPeriodValues) {

                // The chart always opens with this report type, whichever row was tapped.
                val type = ReportType.SITES_AND_APPS

                ReportChartActivity.launch(requireContext(), type, metricsType, item.dateRange.toDateRange(), null)
            }
        })
        this.rvItems?.adapter = this.adapter

        // Exactly one of the list and the empty layout is visible: an empty period list shows only
        // the empty layout.
        this.rvItems?.visibility = if (report.periods.isEmpty()) View.GONE else View.VISIBLE
        this.layoutEmpty?.visibility = if (report.periods.isEmpty()) View.VISIBLE else View.GONE
    }
}
