/*
 * Shows the payments of the current account in a list, fetched on a background job and handed to a
 * main job that builds the adapter. Each load first shows only the progress bar, then shows either
 * the list or the empty layout depending on whether any payments came back. The refresh menu
 * action repeats the same load.
 */
package com.norsarix.adreport.ui.screens.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.norsarix.adreport.R
import com.norsarix.adreport.data.remote.body.adsense.PaymentBody
import com.norsarix.adreport.models.auth.AuthType
import com.norsarix.adreport.ui.screens.base.BaseActivity

class PaymentsActivity : BaseActivity() {

    /**
     * Assigned only inside the main job after a load finishes, so reading it before the first load
     * completes throws, because it is lateinit.
     */
    lateinit var adapter: PaymentsAdapter

    /**
     * These lazy lookups first run inside initAdapter, which onCreate calls after setContentView,
     * so the views exist by then.
     */
    private val rvPayments: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_payments)
    }

    private val layoutEmpty: View by lazy {
        findViewById<View>(R.id.layout_empty)
    }

    private val progressBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.progress_bar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments)
        initToolbar(true)
        initAdapter()
    }

    private fun initAdapter() {
        // Resetting all three views here means a refresh also returns to the loading state.
        rvPayments.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        runOneBackgroundJob {
            val account = storageRepository.getCurrentAccount()
            // Payments are only available for Google accounts
            val payments: List<PaymentBody> = when (account?.authType) {
                // A null repository result becomes an empty list, as does a missing account (null
                // authType) or any non-Google account, so these cases show the empty layout.
                AuthType.GOOGLE -> injection.adsenseRepository.getPayments() ?: emptyList()
                else -> emptyList()
            }
            runMainJob {
                // Each load builds a new adapter instead of calling setData on the existing one.
                adapter = PaymentsAdapter(this@PaymentsActivity, payments)
                rvPayments.adapter = adapter
                // Exactly one of the list and the empty layout ends up visible, chosen by the same
                // isEmpty check.
                rvPayments.visibility = if (payments.isEmpty()) View.GONE else View.VISIBLE
                layoutEmpty.visibility = if (payments.isEmpty()) View.VISIBLE else View.GONE
                progressBar.visibility = View.GONE
            }
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PaymentsActivity::class.java))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_alerts, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Refetches the payments and rebuilds the adapter, going back through the progress
            // state.
            R.id.action_refresh -> {
                initAdapter()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
