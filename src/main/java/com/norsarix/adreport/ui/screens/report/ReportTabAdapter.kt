/*
 * Feeds ViewPager2 one ReportFragment per MetricsType entry, in enum order, and every page shares
 * the same report.
 */
package com.norsarix.adreport.ui.screens.report

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norsarix.adreport.models.BaseReport
import com.norsarix.adreport.models.types.MetricsType

class ReportTabAdapter(
    activity: FragmentActivity,
    private val report: BaseReport
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = MetricsType.values().size

    /**
     * The position maps straight to the enum index, which stays in range because the item count
     * equals values().size.
     */
    override fun createFragment(position: Int): Fragment =
        ReportFragment.newInstance(MetricsType.values()[position], report)

}
