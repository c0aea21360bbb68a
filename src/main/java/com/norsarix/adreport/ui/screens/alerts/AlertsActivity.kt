/*
 * Shows the current account's AdSense alerts in a list that the search box filters. initAdapter
 * shows the progress bar, loads the alerts in a background job, then in a main job builds the
 * adapter and calls updateData. After that, each keystroke in the search box re-filters the cached
 * alerts list without reloading it, and the refresh menu item repeats the whole load. alerts holds
 * the unfiltered source, while the adapter only receives the filtered result of updateData.
 */
package com.norsarix.adreport.ui.screens.alerts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.norsarix.adreport.R
import com.norsarix.adreport.data.remote.body.adsense.AlertBody
import com.norsarix.adreport.models.auth.AuthType
import com.norsarix.adreport.ui.screens.base.BaseActivity

class AlertsActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, AlertsActivity::class.java))
        }
    }

    internal val rvAlerts by lazy { findViewById<RecyclerView>(R.id.rv_alerts) }
    private val layoutEmpty by lazy { findViewById<View>(R.id.layout_empty) }
    internal val progressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }
    internal var adapter: AlertsAdapter? = null
    /**
     * Null until the first load completes, so a search typed earlier leaves the adapter untouched
     * and shows the empty layout.
     */
    internal var alerts: List<AlertBody>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        initToolbar(true)
        initAdapter()
    }

    private fun initAdapter() {
        // Hides the list and the empty layout together, so only the progress bar shows while
        // loading.
        rvAlerts.isVisible = false
        layoutEmpty.isVisible = false
        progressBar.isVisible = true
        runOneBackgroundJob {
            // Only Google accounts query the repository; any other auth type, a missing account or
            // a null result gives an empty list, which later shows the empty layout.
            alerts = if (storageRepository.getCurrentAccount()?.authType == AuthType.GOOGLE) injection.adsenseRepository.getAlerts() ?: emptyList() else emptyList()
            runMainJob {
                // alerts was assigned just above, so the non-null assertion holds, and each load
                // replaces the adapter instead of reusing it.
                adapter = AlertsAdapter(alerts!!)
                rvAlerts.adapter = adapter
                updateData()
                progressBar.isVisible = false
            }
        }
    }

    private fun updateData(filters: String = ""){
        // An empty filter keeps the whole list. The name match ignores case but the message match
        // does not, so "ads" matches a name of "ADS limit" but not a message of "ADS limit".
        val data = alerts?.run { if (filters.isEmpty()) this else filter { it.name?.contains(filters, ignoreCase = true) == true || it.message?.contains(filters) == true } }
        adapter?.setData(data ?: emptyList())
        // The list and the empty layout are always shown one at a time, decided by the same
        // filtered result.
        rvAlerts.isVisible = !data.isNullOrEmpty()
        layoutEmpty.isVisible = data.isNullOrEmpty()
    }

    // Typing this query into the search box toggles whether ads are shown
    private fun checkChangeAds(query: String?){
        if (query == "CHANGE_ADS_ALL") {
            injection.localStorage.isShowAds.let {
                injection.localStorage.isShowAds = !it
                showToast("${!it}")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_alerts, menu)
        (menu.findItem(R.id.action_search).actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean { return true }

            override fun onQueryTextChange(newText: String?): Boolean {
                updateData(newText ?: "")
                // Filtering runs first, so the trigger query also filters the list down to
                // whatever matches it.
                checkChangeAds(newText)
                return true
            }
        })
        return true
    }

    /**
     * A refresh reloads and then shows the unfiltered list, even if the search box still holds
     * text.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_refresh) {
            initAdapter()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
