/*
 * Shows a tabbed pager with one page per metrics type, filled from a main report that
 * reportRepository loads. onCreate first builds the pager around an empty report and then asks for
 * the real one. The callback stores the report and rebuilds the pager, so every page is created
 * again with the new data. The same refresh runs from the refresh menu item and when the
 * account-change listener fires. A back press closes the drawer if it is open; otherwise the user
 * must press back twice within Constants.EXIT_DELAY to leave.
 */
package com.norsarix.adreport.ui.screens.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.norsarix.adreport.Constants
import com.norsarix.adreport.R
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.ui.screens.alerts.AlertsActivity
import com.norsarix.adreport.ui.screens.base.BaseActivity
import java.util.Date

class MainActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until the first
     * press.
     */
    private var exitTime: Long = 0

    // Views
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabs) }
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.pager_tabs) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }

    // Data
    private var report: MainReport = MainReport()
    /**
     * Kept so the old mediator can be detached each time initPager rebuilds the pager.
     */
    private var mediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Logic
        initToolbar(false)
        // Runs before the report arrives, so the tabs show at once, built around the empty default
        // report.
        initPager()
        initData()
        refreshReport()
    }

    // ========== INITs ==========

    private fun initData() {
        setTitle(getString(R.string.title_home))

        // Any account change reloads the report and rebuilds the pages.
        listener = object : OnChangeAccountListener {
            override fun onChange() {
                refreshReport()
            }
        }
    }

    private fun initPager() {
        // A new adapter is needed on each call because MainTabAdapter keeps the report it was
        // built with.
        this.viewPager.adapter = MainTabAdapter(this, this.report)

        // The previous mediator is detached, so its tab and page listeners do not pile up.
        mediator?.detach()
        mediator = TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, i: Int ->
            tab.text = getTabName(i)
            viewPager.setCurrentItem(tab.position, true)
        }.apply { attach() }
    }

    // ========== REPORTS ==========

    private fun refreshReport(){
        progressBar.visibility = View.VISIBLE
        viewPager.visibility = View.GONE
        // The progress bar stays visible and the pager stays hidden until the callback runs. The
        // callback then rebuilds the pager around the new report.
        reportRepository.generateMainReport(this) {
            this.report = it
            progressBar.visibility = View.GONE
            viewPager.visibility = View.VISIBLE
            initPager()
        }
    }

    // ========== FRAGMENTS ==========

    private fun getTabName(position: Int): String {
        // Tab position maps to a MetricsType by its ordinal, the same order MainTabAdapter uses
        // for its pages.
        return getString(MetricsType.values().get(position).title)
    }

    // ========== MENU ==========

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_alerts -> {
                startActivity(Intent(this, AlertsActivity::class.java))
                true
            }
            R.id.action_refresh -> {
                refreshReport()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // ========== MENU BAR ==========

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (drawer?.isDrawerOpen(Gravity.START) == true) {
            drawer?.closeDrawer(Gravity.START)
        } else {
            // On the first press exitTime is 0, so the difference is large: the toast shows and
            // the time is stored. A second press within EXIT_DELAY milliseconds falls through to
            // super and leaves.
            if (Date().time - exitTime > Constants.EXIT_DELAY) {
                Toast.makeText(this, getString(R.string.message_exit), Toast.LENGTH_SHORT).show()
                exitTime = Date().time
            } else {
                super.onBackPressed()
            }
        }
    }
}
