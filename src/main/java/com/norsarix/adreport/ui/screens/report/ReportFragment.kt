/*
 * Shows one metric's view of a report's ad blocks as a list, filtered by text from the hosting
 * ReportActivity. The metric travels in the arguments as an enum ordinal and the report as a
 * Serializable, and onCreate reads both back with fallbacks. onCreateView builds the list with an
 * empty adapter. onResume registers the filter listener and applies the activity's current filter
 * text. onPause unregisters it, so filter changes reach this fragment only while it is resumed.
 * Tapping a row opens the chart screen for that block.
 */
package com.norsarix.adreport.ui.screens.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.models.AdBlock
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.types.DateRangeType
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.models.types.toDateRange
import com.norsarix.adreport.ui.screens.base.BaseFragment
import com.norsarix.adreport.ui.screens.report_chart.ReportChartActivity

class ReportFragment : BaseFragment() {

    companion object {
        private const val ARG_METRICS_TYPE = "param_metrics_type"
        private const val ARG_REPORT = "param_report"

        fun newInstance(
            metricsType: MetricsType,
            report: BaseReport
        ) = ReportFragment().apply {
            arguments = Bundle().apply {
                // Stored by ordinal, so reordering MetricsType entries changes which metric an
                // existing bundle maps to.
                putInt(ARG_METRICS_TYPE, metricsType.ordinal)
                putSerializable(ARG_REPORT, report)
            }
        }
    }

    private lateinit var metricsType: MetricsType
    private lateinit var report: BaseReport
    private var rvItems: RecyclerView? = null
    private var layoutEmpty: View? = null
    private var adapter: ReportAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or an out-of-range ordinal fall back to ESTIMATED_EARNINGS; for
        // example, ordinal 99 gives null from getOrNull and then the default.
        metricsType =
            arguments?.let { MetricsType.values().getOrNull(it.getInt(ARG_METRICS_TYPE)) }
                ?: MetricsType.ESTIMATED_EARNINGS
        // If the argument is absent or not a BaseReport, a BaseReport built for today's date range
        // is used instead.
        report = arguments?.getSerializable(ARG_REPORT) as? BaseReport
            ?: BaseReport(DateRangeType.TODAY.toDateRange())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        initViews(view)
        initAdapter()
        return view
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as? ReportActivity)?.listeners?.add(listener)
        // Reapplies the filter text current at resume time, because changes made while paused were
        // not delivered here.
        updateData((requireActivity() as? ReportActivity)?.filterText)
    }

    override fun onPause() {
        super.onPause()
        (requireActivity() as? ReportActivity)?.listeners?.remove(listener)
    }

    /**
     * A single stored instance, so the object removed in onPause is the same one added in
     * onResume.
     */
    private val listener = object : OnFilterListener {
        override fun onChange(text: String?) {
            updateData(text)
        }
    }

    private fun initViews(view: View) {
        rvItems = view.findViewById(R.id.rv_items)
        layoutEmpty = view.findViewById(R.id.layout_empty)

        rvItems?.addItemDecoration(
            DividerItemDecoration(
                requireActivity(), DividerItemDecoration.VERTICAL
            )
        )
    }

    private fun initAdapter() {
        val listener = object : ReportAdapter.OnItemClickListener {
            override fun onClick(adBlock: AdBlock) {
                ReportChartActivity.launch(
                    requireContext(),
                    report.type,
                    metricsType,
                    report.dateRange,
                    adBlock
                )
            }
        }

        // Starts with no rows; data arrives in onResume through updateData.
        adapter = ReportAdapter(metricsType, emptyList(), listener)
        rvItems?.adapter = adapter
    }

    private fun updateData(filterText: String? = null) {
        // A null or empty filter shows every block; otherwise names are matched as
        // case-insensitive substrings, so "ban" matches "Banner Top".
        val data = filterText?.takeIf { it.isNotEmpty() }?.let {
            report.adBlocks.filter { adBlock -> adBlock.name.contains(it, true) }
        } ?: report.adBlocks
        adapter?.setData(data)
        checkEmptyData()
    }

    private fun checkEmptyData() {
        // Reads the adapter count after setData so exactly one of the list and the empty layout is
        // shown.
        rvItems?.isVisible = adapter?.itemCount != 0
        layoutEmpty?.isVisible = adapter?.itemCount == 0
    }

    /**
     * Registered with ReportActivity's listeners while this fragment is resumed; onChange receives
     * the new filter text, which may be null.
     */
    interface OnFilterListener {

        fun onChange(text: String?)

    }
}
