/*
 * Opens MainActivity without signing in through the drawer. It checks that the tabs follow
 * MetricsType's order and titles and that the first page shows the empty state. Back presses must
 * close the drawer first, then warn, then finish.
 */
package com.norsarix.adreport

import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.tabs.TabLayout
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.ui.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class MainActivityTest {

    @Test
    fun homeOpensWithMetricTabsAndEmptyStateAndBackClosesDrawerThenExitsOnSecondPress() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the empty home report") { activity.findViewById<View>(R.id.pager_tabs).visibility == View.VISIBLE }
        layout(activity)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Tab titles come from each MetricsType's title resource, in enum order.
        assertEquals(MetricsType.values().map { activity.getString(it.title) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(View.VISIBLE, page(activity, 0).findViewById<View>(R.id.layout_empty).visibility)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back must only close it and leave the activity running.
        activity.onBackPressed()
        // the closing slide runs as the host draws frames
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); drawer.computeScroll() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)

        // The first back with the drawer closed only toasts message_exit; the second one finishes.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.message_exit), lastToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
