/*
 * Opens the sites-and-apps, ad-block and country reports from the drawer, and the chart screen
 * from home and report rows. What they show is compared with sums from ServerData. The expected
 * helper builds a Sum row and then one row per group, earnings descending. Each group is a
 * predicate over site or app, unit and country code.
 */
package com.norsarix.adreport

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.MaterialDatePicker
import com.norsarix.adreport.ui.screens.main.MainActivity
import com.norsarix.adreport.ui.screens.report.ReportActivity
import com.norsarix.adreport.ui.screens.report_chart.ReportChartActivity
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class ReportsTest {
    private val anna = ServerData.googleUser(0)

    /** Drawer > [title] opens the report of that type. */
    private fun report(title: Int, home: MainActivity = home(anna)): ReportActivity {
        tapDrawerItem(home, home.getString(title))
        // Robolectric only records the started intent, so the report activity is built from the
        // intent the home screen fired.
        return Robolectric.buildActivity(ReportActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            .also { loaded(it) }
    }

    private fun loaded(activity: ReportActivity): List<String> {
        waitUntil("the report") { activity.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        return rows(page(activity, 0).findViewById(R.id.rv_items))
    }

    /** "Sum", then each group's earnings in [days], by earnings; a group takes the facts (site or app, unit, country) it passes. */
    private fun expected(days: List<LocalDate>, groups: Map<String, (JSONObject, JSONObject, String) -> Boolean>): List<String> {
        // For each group, sums earnings in cents over both services' units, with countries
        // filtered through the group's test. For example, a site group passes only units whose
        // parent is that same site object.
        val blocks = groups.map { (name, test) ->
            name to listOf("adsense", "admob").sumOf { s ->
                ServerData.units(s, anna.getString(s)).sumOf { (p, u) -> ServerData.figures(u, days) { test(p, u, it) }[0] }
            }
        }.sortedByDescending { it.second }
        // The Sum row totals every group. Impressions and clicks are zero because only usd's
        // earnings text is used.
        return listOf("Sum|" + usd(longArrayOf(blocks.sumOf { it.second }, 0, 0))[0]) +
            blocks.map { "${it.first}|${usd(longArrayOf(it.second, 0, 0))[0]}" }
    }

    private val units = listOf("adsense", "admob").flatMap { s -> ServerData.units(s, anna.getString(s)) }

    /**
     * A group is named by the site's domain, falling back to the app's name, and identity (===)
     * ties it to its own parent object.
     */
    private fun sitesAndApps() = units.map { it.first }.distinct()
        .associate { p -> p.optString("domain", p.optString("name")) to { q: JSONObject, _: JSONObject, _: String -> q === p } }

    @Test
    fun sitesAndAppsListTheSumThenEachSiteAndAppByEarningsForThePeriodChosen() {
        val report = report(R.string.title_sites_and_apps)
        val today = LocalDate.now()
        assertEquals(expected(listOf(today), sitesAndApps()), loaded(report))

        report.findViewById<View>(R.id.layout_period).performClick()
        idle()
        // Covers thirty days back through today, both ends included, so ServerData.days yields 31
        // days.
        chooseInDialog(report.getString(R.string.label_30_days))
        assertEquals(expected(ServerData.days(today.minusDays(30), today), sitesAndApps()), loaded(report))

        report.findViewById<View>(R.id.layout_period).performClick()
        idle()
        chooseInDialog(report.getString(R.string.label_custom_period))
        val (from, to) = today.minusDays(20) to today.minusDays(12)
        val picker = report.supportFragmentManager.findFragmentByTag("date_tag") as MaterialDatePicker<*>
        @Suppress("UNCHECKED_CAST")
        val selector = MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }
            .get(picker) as DateSelector<Pair<Long, Long>>
        // select takes epoch milliseconds, the epoch day × 86,400,000; the two calls set the
        // range's start, then its end.
        selector.select(from.toEpochDay() * 86_400_000)
        selector.select(to.toEpochDay() * 86_400_000)
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        idle()
        assertEquals("$from - $to", report.findViewById<TextView>(R.id.txt_period).text.toString())
        assertEquals(expected(ServerData.days(from, to), sitesAndApps()), loaded(report))

        (report.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView).setQuery("TRAIL", false)
        idle()
        // The search must match case-insensitively. The expected rows are filtered with
        // ignoreCase, so the Sum row drops out because its text lacks the word.
        assertEquals(expected(ServerData.days(from, to), sitesAndApps()).filter { it.contains("trail", true) },
            rows(page(report, 0).findViewById(R.id.rv_items)))
    }

    @Test
    fun adBlocksAndCountriesMergeAdsenseAndAdmobByEarnings() {
        val today = listOf(LocalDate.now())
        val home = home(anna)
        assertEquals(expected(today, units.associate { (_, u) -> u.getString("name") to { _: JSONObject, v: JSONObject, _: String -> v === u } }),
            loaded(report(R.string.title_adblocks, home)))
        val countries = units.flatMap { it.second.getJSONObject("daily").keys().asSequence().toList() }.distinct()
        // Country groups are named by each code's display name in the default locale and pass only
        // that code's daily figures.
        assertEquals(expected(today, countries.associate { code ->
            Locale("", code).displayCountry to { _: JSONObject, _: JSONObject, c: String -> c == code } }),
            loaded(report(R.string.title_countries, home)))
    }

    @Test
    fun chartOfAHomeRowShowsEachDayThenTheListGivesTheSumAndTheDaysNewestFirst() {
        val home = home(anna)
        val list = page(home, 0).findViewById<RecyclerView>(R.id.rv_items)
        // Position 2 on the earnings tab is this month's row, so the chart spans the first of the
        // month through today.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val chart = Robolectric.buildActivity(ReportChartActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val days = ServerData.days(LocalDate.now().withDayOfMonth(1), LocalDate.now())
        val earnings = days.map { ServerData.googleFigures(anna, listOf(it)) }
        // Chart values are dollars; chartValues rounds each y to two decimals so float noise
        // doesn't break equality.
        assertEquals(earnings.map { it[0] / 100f }, chartValues(chart))
        val name = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())
        // Below the Sum row the days run newest first, named with the dd MMM yyyy pattern in the
        // default locale.
        assertEquals(listOf("Sum|" + usd(longArrayOf(earnings.sumOf { it[0] }, 0, 0))[0]) +
            days.zip(earnings).reversed().map { (d, f) -> "${d.format(name)}|${usd(f)[0]}" },
            rows(chart.findViewById(R.id.rv_items)))

        shadowOf(chart).clickMenuItem(R.id.action_param)
        idle()
        chooseInDialog(chart.getString(R.string.label_impressions))
        assertEquals(earnings.map { it[1].toFloat() }, chartValues(chart))
    }

    @Test
    fun chartOfAReportRowShowsThatBlockOnlyAndCarriesTheAd() {
        val report = report(R.string.title_sites_and_apps)
        val app = ServerData.units("admob", anna.getString("admob")).first().first
        val list = page(report, 0).findViewById<RecyclerView>(R.id.rv_items)
        // findViewHolderForAdapterPosition finds only rows laid out on screen, so the list scrolls
        // to the app's row and lays out first.
        val position = rows(list).indexOfFirst { it.startsWith(app.getString("name") + "|") }
        list.scrollToPosition(position)
        layout(report)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val chart = Robolectric.buildActivity(ReportChartActivity::class.java, shadowOf(report).nextStartedActivity).setup().get()
        // Sums today's earnings over all of that app's units, since the chart shows the whole app
        // row, not one unit.
        val today = ServerData.units("admob", anna.getString("admob")).filter { it.first === app }
            .map { ServerData.figures(it.second, listOf(LocalDate.now()))[0] }.sum()
        assertEquals(listOf(today / 100f), chartValues(chart))
        assertEquals(app.getString("name"), chart.title)

        waitUntil("the native ad") { chart.findViewById<View>(R.id.native_banner_ad_view).visibility == View.VISIBLE }
        // With ads turned off, a chart rebuilt from a copy of the same intent must have no ads
        // object and a hidden native view.
        MainApplication.injection.isShowAds = false
        val noAds = Robolectric.buildActivity(ReportChartActivity::class.java, Intent(chart.intent)).setup().get()
        idle()
        assertNull(noAds.ads)
        assertEquals(View.GONE, noAds.findViewById<View>(R.id.native_banner_ad_view).visibility)
    }

    private fun chartValues(chart: ReportChartActivity): List<Float> {
        val line = chart.findViewById<LineChart>(R.id.line_chart)
        waitUntil("the chart") { chart.findViewById<View>(R.id.progress_bar).visibility == View.GONE && line.data != null }
        return line.data!!.dataSets.single().entries.map { Math.round(it.y * 100) / 100f }
    }
}
