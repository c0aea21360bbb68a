/*
 * Opens the payments, alerts and settings screens under Robolectric as the first Google user of
 * the test server data, and checks what they show against expectations rebuilt from that same
 * data. Each test starts at the home screen, reaches the target screen through the drawer or a
 * menu item, and builds that activity from the intent that home started. The payments and alerts
 * tests then wait for the progress bar to go before reading rows.
 */
package com.norsarix.adreport

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.norsarix.adreport.ui.screens.alerts.AlertsActivity
import com.norsarix.adreport.ui.screens.payments.PaymentsActivity
import com.norsarix.adreport.ui.screens.settings.SettingsActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class ScreensTest {
    private val anna = ServerData.googleUser(0)
    /**
     * Anna's "adsense" value is the key into the server's adsense_accounts map, and the payments
     * and alerts expectations read from this object.
     */
    private val adsense = ServerData.json.getJSONObject("adsense_accounts").getJSONObject(anna.getString("adsense"))

    @Test
    fun paymentsListPaidOnesWithTheirDateAndTheUnpaidOne() {
        val home = home(anna)
        tapDrawerItem(home, home.getString(R.string.title_payments))
        val payments = Robolectric.buildActivity(PaymentsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil("the payments") { payments.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // Rows are "title|amount" in server order: a payment with a date gets the paid label plus
        // the date zero-padded as yyyy-mm-dd, and one without a date gets the unpaid label.
        assertEquals(ServerData.objects(adsense.getJSONArray("payments")).map { p ->
            val title = p.optJSONObject("date")?.let { d ->
                payments.getString(R.string.label_payed) + " (%d-%02d-%02d)".format(d.getInt("year"), d.getInt("month"), d.getInt("day"))
            } ?: payments.getString(R.string.label_unpayed)
            title + "|" + p.getString("amount")
        }, rows(payments.findViewById(R.id.rv_payments)))
    }

    @Test
    fun alertsShowSeverityAndMessageFilterOnSearchAndTheKeywordFlipsShowAds() {
        val home = home(anna)
        shadowOf(home).clickMenuItem(R.id.action_alerts)
        val alerts = Robolectric.buildActivity(AlertsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil("the alerts") { alerts.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        val all = ServerData.objects(adsense.getJSONArray("alerts")).map { it.getString("severity") + "|" + it.getString("message") }
        assertEquals(all, rows(alerts.findViewById(R.id.rv_alerts)))

        val search = alerts.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The filter matches anywhere in the "severity|message" row, not only in the message.
        search.setQuery("ads.txt", false)
        assertEquals(all.filter { it.contains("ads.txt") }, rows(alerts.findViewById(R.id.rv_alerts)))

        assertTrue(MainApplication.injection.localStorage.isShowAds)
        search.setQuery("CHANGE_ADS_ALL", false)
        // Ads start shown, and the flip and its "false" toast are checked only after idle().
        idle()
        assertFalse(MainApplication.injection.localStorage.isShowAds)
        assertEquals("false", lastToast())
    }

    @Test
    fun settingsSwitchesAreSavedAtOnceAndTheNextReportLeavesOutTheSourceThatIsOff() {
        val home = home(anna)
        tapDrawerItem(home, home.getString(R.string.title_settings))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val switch = settings.findViewById<SwitchMaterial>(R.id.switch_adsense)
        assertTrue(switch.isChecked && settings.findViewById<SwitchMaterial>(R.id.switch_admob).isChecked)
        // The switch writes to local storage at once, with no save step before the check.
        switch.performClick()
        assertFalse(MainApplication.injection.localStorage.isAdsense)

        shadowOf(home).clickMenuItem(R.id.action_refresh)
        // The copy is parsed from anna's text and has adsense set to null, so anna herself stays
        // unchanged. Its figures for today, at index 1, must match the first entry of homeRows'
        // second list after the label.
        val admobOnly = org.json.JSONObject(anna.toString()).put("adsense", org.json.JSONObject.NULL)
        assertEquals(usd(ServerData.googleFigures(admobOnly, listOf(LocalDate.now())))[1],
            homeRows(home)[1][0].substringAfter("|"))
    }
}
