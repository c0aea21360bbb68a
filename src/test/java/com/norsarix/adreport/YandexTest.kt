/*
 * Runs the home, payments and sign-in flows in the Russian locale against the test server's first
 * Yandex user. Most tests start from signedIn, which signs in with the user's first token and
 * waits for a current account. The others drive sign-in themselves, to cover a screen recreated
 * mid sign-in and an unknown token. Expected values are rebuilt from the same server data the app
 * reads.
 */
package com.norsarix.adreport

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norsarix.adreport.ui.screens.main.MainActivity
import com.norsarix.adreport.ui.screens.payments.PaymentsActivity
import com.yandex.authsdk.YandexAuthSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Yandex is offered when the device language is Russian. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "ru")
class YandexTest {
    private val ivan = ServerData.yandexUser(0)
    /**
     * This is a getter, so each use reads MainApplication.injection afresh instead of keeping the
     * instance that existed when the test object was built.
     */
    private val storage get() = MainApplication.injection.storageRepository

    private fun signedIn(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signInYandex(activity, ivan.getJSONArray("tokens").getString(0))
        waitUntil("the Yandex account") { storage.getCurrentAccount() != null }
        return activity
    }

    @Test
    fun addYandexAccountTakesIdEmailAndNameFromTheProfile() {
        val activity = signedIn()
        val account = storage.getCurrentAccount()!!
        assertEquals(listOf(ivan.getString("id"), ivan.getString("email"), ivan.getString("name")),
            listOf(account.id, account.email, account.displayName))
        waitUntil("the drawer entry") { drawerAccounts(activity)[0] == ivan.getString("email") to "\u2b24" }
    }

    @Test
    fun yandexHomeShowsPartnerStatisticsForEachPeriodAndMetric() {
        val activity = signedIn()
        val blocks = ServerData.yandexBlocks(ivan).map { it.second }
        // For each home period, the figures of every Yandex block are summed into three totals,
        // and f[0] is in hundredths of a ruble. The fourth value is f[0] per thousand of f[1],
        // rounded to kopecks: f[0]=12345 and f[1]=500 give round(24690)/100 = 246.90 ₽, while a
        // zero f[1] shows 0.00 ₽.
        val expected = homePeriods().map { (label, days) ->
            val f = LongArray(3).also { sum -> blocks.forEach { b -> ServerData.figures(b, days).forEachIndexed { i, v -> sum[i] += v } } }
            val rub = { v: Double -> "%.2f ₽".format(v) }
            activity.getString(label) to listOf(rub(f[0] / 100.0), "${f[1]}", "${f[2]}",
                rub(if (f[1] == 0L) 0.0 else Math.round(f[0] * 1000.0 / f[1]) / 100.0))
        }
        // The expectation is transposed into one list per metric tab, each holding "label|value"
        // for every period in order.
        assertEquals((0..3).map { tab -> expected.map { "${it.first}|${it.second[tab]}" } }, homeRows(activity))
    }

    @Test
    fun paymentsOfAYandexAccountShowTheEmptyState() {
        val home = signedIn()
        tapDrawerItem(home, home.getString(R.string.title_payments))
        val payments = Robolectric.buildActivity(PaymentsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil("the payments") { payments.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertEquals(View.VISIBLE, payments.findViewById<View>(R.id.layout_empty).visibility)
    }

    @Test
    fun signInFinishingAfterTheScreenIsRecreatedStillAddsTheAccount() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tapDrawerItem(controller.get(), controller.get().getString(R.string.action_add_account))
        chooseInDialog("YANDEX")
        // The sign-in launch is captured before recreation so that its request code can be
        // replayed to the new instance, which must still add the account.
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        controller.recreate()
        shadowOf(controller.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
            Intent().putExtra(YandexAuthSdk.EXTRA_TOKEN, ivan.getJSONArray("tokens").getString(0)))
        waitUntil("the Yandex account") { storage.getCurrentAccount()?.id == ivan.getString("id") }
    }

    @Test
    fun unknownYandexTokenLeavesNoAccountAndToastsTheServerMessage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signInYandex(activity, "y0_unknown")
        // Waiting for the toast first makes sure the failed attempt has finished before the
        // account list is checked.
        waitUntil("the server's message") { lastToast() == "Invalid OAuth token" }
        assertTrue(storage.getAccounts().accounts.isEmpty())
    }
}
