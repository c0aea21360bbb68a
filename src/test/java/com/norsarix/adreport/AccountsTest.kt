/*
 * Drives account handling through MainActivity. Users from ServerData sign in via the drawer. Each
 * test then checks the storage repository, the drawer's account submenu and the home rows against
 * the server's own data. The tests cover saved tokens and names, switching, signing out, dialogs
 * across recreation and a rejected sign-in code.
 */
package com.norsarix.adreport

import android.view.View
import android.widget.TextView
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.ui.screens.main.MainActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class AccountsTest {
    private val anna = ServerData.googleUser(0)
    private val marco = ServerData.googleUser(1)
    private val storage get() = MainApplication.injection.storageRepository

    @Test
    fun addGoogleAccountSavesTokensAndAccountNamesAndShowsItInDrawerAndHome() {
        val activity = home(anna)
        val account = storage.getCurrentAccount()!!
        assertEquals(anna.getString("id"), account.id)
        assertNotNull(account.getToken(TokenType.ACCESS_TOKEN))
        assertNotNull(account.getToken(TokenType.REFRESH_TOKEN))
        // The stored AdSense and AdMob names are the server's values with the "accounts/" prefix
        // stripped.
        assertEquals(anna.getString("adsense").removePrefix("accounts/"), storage.getCurrentToken(TokenType.ADSENSE_NAME))
        assertEquals(anna.getString("admob").removePrefix("accounts/"), storage.getCurrentToken(TokenType.ADMOB_NAME))
        // The signed-in account carries the marker text, while the trailing add-account entry gets
        // "" because drawerAccounts falls back to "" when there is no TextView action view.
        assertEquals(listOf(anna.getString("email") to "\u2b24", activity.getString(R.string.action_add_account) to ""),
            drawerAccounts(activity))
        assertEquals(anna.getString("name"), activity.findViewById<TextView>(R.id.txt_nav_name).text.toString())
        assertEquals(anna.getString("email"), activity.findViewById<TextView>(R.id.txt_nav_email).text.toString())
        val today = ServerData.googleFigures(anna, listOf(LocalDate.now()))
        // Tab 0, row 0 is today's earnings, so it must equal the server's figures for today as
        // formatted by usd.
        assertEquals("${activity.getString(R.string.label_today)}|${usd(today)[0]}", homeRows(activity)[0][0])
    }

    @Test
    fun switchingAccountMakesItCurrentAndReloadsTheReport() {
        val activity = home(anna, marco)
        assertEquals(marco.getString("id"), storage.getCurrentAccount()!!.id)
        tapDrawerItem(activity, anna.getString("email"))
        assertEquals(anna.getString("id"), storage.getCurrentAccount()!!.id)
        val today = usd(ServerData.googleFigures(anna, listOf(LocalDate.now())))
        // Tab 1, row 0 holds today's impressions. The report reloads in the background, so the
        // check polls until the previous account's figures are replaced.
        waitUntil("Anna's report") { homeRows(activity)[1][0].endsWith("|" + today[1]) }
        waitUntil("the drawer's dot on Anna") { drawerAccounts(activity)[0] == anna.getString("email") to "\u2b24" }
    }

    @Test
    fun signOutAsksThenDeletesTheCurrentAccount() {
        val activity = home(anna, marco)
        activity.findViewById<View>(R.id.img_logout).performClick()
        idle()
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only the current account is removed, and the remaining one, Anna, becomes current.
        assertEquals(listOf(anna.getString("id")), storage.getAccounts().accounts.map { it.id })
        assertEquals(anna.getString("id"), storage.getCurrentAccount()!!.id)
        assertEquals(listOf(anna.getString("email") to "\u2b24", activity.getString(R.string.action_add_account) to ""),
            drawerAccounts(activity))
        assertEquals(anna.getString("email"), activity.findViewById<TextView>(R.id.txt_nav_email).text.toString())
    }

    @Test
    fun aDialogOpenWhenTheScreenIsRecreatedClosesInsteadOfIgnoringItsButtons() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tapDrawerItem(controller.get(), controller.get().getString(R.string.action_add_account))
        controller.get().findViewById<View>(R.id.img_logout).performClick()
        idle()
        val fragments = { controller.get().supportFragmentManager.fragments.map { it.javaClass.simpleName } }
        // Opening add-account and then tapping logout leaves two dialog fragments stacked: the
        // account-type chooser and the confirmation.
        assertEquals(listOf("SelectDialogFragment", "ConfirmDialogFragment"), fragments().filter { it.endsWith("DialogFragment") })
        // recreate() destroys and rebuilds the activity; afterwards no DialogFragment may remain
        // in the fragment manager.
        controller.recreate()
        idle()
        assertEquals(listOf<String>(), fragments().filter { it.endsWith("DialogFragment") })
    }

    @Test
    fun unknownSignInCodeToastsTheServerMessageAndSavesNoToken() {
        // Signs in with a code the server rejects. The toast must carry the server's own error
        // text, and no token may be stored.
        signInGoogle(home(), anna, code = "4/unknown-code")
        waitUntil("the server's message") { lastToast() == "Malformed auth code." }
        assertNull(storage.getCurrentToken(TokenType.ACCESS_TOKEN))
        assertNull(storage.getCurrentToken(TokenType.REFRESH_TOKEN))
    }
}
