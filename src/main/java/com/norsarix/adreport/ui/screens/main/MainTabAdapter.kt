/*
 * Provides one MainFragment per MetricsType constant, in enum order, and gives each the same
 * report. Position n maps to MetricsType.values()[n], which matches the tab titles MainActivity
 * builds.
 */
package com.norsarix.adreport.ui.screens.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norsarix.adreport.models.MainReport
import com.norsarix.adreport.models.types.MetricsType

class MainTabAdapter(
    activity: FragmentActivity,
    private val report: MainReport
): FragmentStateAdapter(activity) {

    // ========== ADAPTER ==========

    override fun getItemCount(): Int {
        return MetricsType.values().size
    }

    override fun createFragment(position: Int): Fragment {
        return MainFragment.newInstance(MetricsType.values().get(position), this.report)
    }
}
