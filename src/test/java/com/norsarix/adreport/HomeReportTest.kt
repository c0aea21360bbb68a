/*
 * Checks the home screen's four metric tabs against ServerData, where each row pairs a period
 * label with AdSense and AdMob merged. It also covers token refresh and a server error.
 * homePeriods lists the periods in the order the rows follow.
 */
package com.norsarix.adreport

import android.view.View
import com.norsarix.adreport.models.auth.TokenType
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class HomeReportTest {
    private val anna = ServerData.googleUser(0)
    private val storage get() = MainApplication.injection.storageRepository

    @Test
    fun googleHomeMergesAdsenseAndAdmobForEachPeriodAndMetric() {
        val activity = home(anna)
        // The expected table is transposed: tab i lists every period with its i-th usd value. For
        // example, tab 1 reads today, yesterday, this month, then last month, each with
        // impressions.
        val expected = homePeriods().map { (label, days) -> activity.getString(label) to usd(ServerData.googleFigures(anna, days)) }
        assertEquals((0..3).map { tab -> expected.map { "${it.first}|${it.second[tab]}" } }, homeRows(activity))
    }

    @Test
    fun daysWithoutActivityHaveNoRowsAndCountAsZero() {
        // Lena's AdSense and AdMob units were active yesterday only
        val lena = ServerData.googleUser(2)
        val activity = home(lena)
        val expected = homePeriods().map { (label, days) -> activity.getString(label) to usd(ServerData.googleFigures(lena, days)) }
        assertEquals((0..3).map { tab -> expected.map { "${it.first}|${it.second[tab]}" } }, homeRows(activity))
    }

    @Test
    fun expiredAccessTokenIsRefreshedSavedAndTheRequestRetriedOnce() {
        val activity = home(anna)
        // Spoiling only the access token forces a refresh with the still-valid refresh token. The
        // check then needs a new stored token, correct figures and no toast.
        storage.saveCurrentToken(TokenType.ACCESS_TOKEN, "ya29.expired-anna")
        ShadowToast.reset()
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        val today = usd(ServerData.googleFigures(anna, listOf(LocalDate.now())))
        assertEquals("${activity.getString(R.string.label_today)}|${today[1]}", homeRows(activity)[1][0])
        assertNotEquals("ya29.expired-anna", storage.getCurrentToken(TokenType.ACCESS_TOKEN))
        assertNull(lastToast())
    }

    @Test
    fun serverErrorToastsItsMessageAndHomeShowsTheEmptyState() {
        val activity = home(anna)
        storage.saveCurrentToken(TokenType.ACCESS_TOKEN, "ya29.revoked")
        // With no refresh token nothing can be refreshed, so the request fails outright.
        storage.saveCurrentToken(TokenType.REFRESH_TOKEN, null)
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        // Called only for its wait until the pager is visible again.
        homeRows(activity)
        waitUntil("the error toast") { lastToast()?.startsWith("Request had invalid authentication credentials") == true }
        assertEquals(View.VISIBLE, page(activity, 0).findViewById<View>(R.id.layout_empty).visibility)
    }
}

/** The home screen's periods, with their days. */
fun homePeriods(): List<Pair<Int, List<LocalDate>>> {
    val today = LocalDate.now()
    // The first day of the previous month; plusMonths(1).minusDays(1) then lands on that month's
    // last day, whatever its length.
    val lastMonth = today.minusMonths(1).withDayOfMonth(1)
    return listOf(
        R.string.label_today to listOf(today),
        R.string.label_yesterday to listOf(today.minusDays(1)),
        R.string.label_this_month to ServerData.days(today.withDayOfMonth(1), today),
        R.string.label_last_month to ServerData.days(lastMonth, lastMonth.plusMonths(1).minusDays(1))
    )
}
