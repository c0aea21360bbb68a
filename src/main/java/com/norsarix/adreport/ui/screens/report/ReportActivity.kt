/*
 * Shows one report type as tabbed pages, with a selectable date range and a search filter.
 * onCreate reads the type from the launching intent, builds the pager, wires the period picker and
 * the account-change listener, then requests data. Date changes, account changes and the refresh
 * menu item each call refreshReport. Its callback replaces report and rebuilds the pager, so a new
 * adapter sees the new data. Search text is pushed to every registered OnFilterListener.
 */
package com.norsarix.adreport.ui.screens.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.norsarix.adreport.R
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.types.DateRangeType
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.models.types.ReportType
import com.norsarix.adreport.models.types.toDateRange
import com.norsarix.adreport.ui.dialogs.DateDialogPicker
import com.norsarix.adreport.ui.dialogs.SelectDialogFragment
import com.norsarix.adreport.ui.screens.base.BaseActivity

class ReportActivity : BaseActivity() {

    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabs) }
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.pager_tabs) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }
    private val layoutPeriod by lazy { findViewById<View>(R.id.layout_period) }
    internal val txtPeriod by lazy { findViewById<TextView>(R.id.txt_period) }

    private var type: ReportType = ReportType.ADBLOCKS
    private var dateRangeType: DateRangeType = DateRangeType.TODAY
    /**
     * Starts with the TODAY range; each completed refresh replaces this whole object with the
     * repository's result.
     */
    var report = BaseReport(dateRangeType.toDateRange())
    /**
     * The activity itself never adds to this list; it only notifies each entry when the search
     * text changes.
     */
    var listeners: MutableList<ReportFragment.OnFilterListener> = mutableListOf()
    /**
     * Latest search text, kept so it can be read after the change event; null until the first
     * change or when the view passes null.
     */
    var filterText: String? = null
    private var mediator: TabLayoutMediator? = null

    @Suppress("DEPRECATION")
    companion object {

        private const val PARAM_TYPE = "param_type"

        /**
         * Passes the report type as a serializable extra, which initData reads back under the same
         * key.
         */
        fun launch(context: Context, type: ReportType) {
            val intent = Intent(context, ReportActivity::class.java)
                .putExtra(PARAM_TYPE, type)
            context.startActivity(intent)
        }
    }

    //region LIFECYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        initToolbar(true)
        // initData must run before refreshReport because it sets type, which the repository call
        // uses; initPager runs first so the pager has an adapter, and it is rebuilt when data
        // arrives.
        initData()
        initPager()
        initDateRange()
        initListener()
        refreshReport()
    }

    private fun initListener() {
        // Assigns the inherited listener so a change of account reloads the report with the
        // current type and range.
        listener = object : OnChangeAccountListener {
            override fun onChange() {
                refreshReport()
            }
        }
    }

    private fun initData() {
        // Falls back to ADBLOCKS when the extra is missing or not a ReportType, since as? yields
        // null.
        type = (intent.getSerializableExtra(PARAM_TYPE) as? ReportType) ?: type
        title = getString(type.title)
        txtPeriod.text = getString(dateRangeType.title)
    }
    //endregion

    //region VIEWS
    private fun initPager() {
        // A new adapter is made on every call so it is bound to the current report object, which
        // refreshReport replaces.
        viewPager.adapter = ReportTabAdapter(this, report)
        // The previous mediator is detached, so its tab and page listeners do not pile up.
        mediator?.detach()
        mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getTabName(position)
            viewPager.setCurrentItem(tab.position, true)
        }.apply { attach() }
    }

    private fun initDateRange() {
        layoutPeriod.setOnClickListener {
            // Dialog index i maps back to DateRangeType.values()[i], so the item order must match
            // the enum order.
            val items = DateRangeType.values().map { getString(it.title) }.toTypedArray()
            SelectDialogFragment.launch(this, null, items) { index ->
                val type = DateRangeType.values()[index]
                // For CUSTOM the label changes at once, but report.dateRange and the reload wait
                // until the date picker returns both ends.
                if (type == DateRangeType.CUSTOM) {
                    txtPeriod.text = getString(R.string.label_custom_period)
                    DateDialogPicker().show(this, null) { from, to ->
                        report.dateRange = type.toDateRange(from, to)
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
    //endregion

    //region GET DATA
    private fun refreshReport() {
        // The pager stays hidden while loading; the result gets a sum entry via addSumValue before
        // it is stored.
        progressBar.visibility = View.VISIBLE
        viewPager.visibility = View.GONE
        reportRepository.generateBaseReport(this, report.dateRange, type, true) {
            report = it.addSumValue(getString(R.string.label_sum))
            progressBar.visibility = View.GONE
            viewPager.visibility = View.VISIBLE
            // Rebuilding hands the new report to a fresh adapter, because the old adapter still
            // holds the previous object.
            initPager()
        }
    }
    //endregion

    //region UTILS
    private fun getTabName(position: Int) = getString(MetricsType.values()[position].title)
    //endregion

    //region MENU
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_alerts, menu)
        //SearchView
        val actionSearch = menu.findItem(R.id.action_search)
        // The as cast throws ClassCastException if the action view is not a SearchView.
        val searchView = actionSearch.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every edit, including clearing the field, updates filterText and notifies each
                // listener with it.
                filterText = newText
                listeners.forEach { it.onChange(filterText) }
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_refresh -> {
                // Returning true marks the refresh item as handled; other items go to the base
                // class.
                refreshReport()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    //endregion
}
