/*
 * Shared base for the app's screens that sets up the toolbar and navigation drawer, lists stored
 * accounts in the drawer, and handles Google and Yandex sign-in, sign-out and account switching.
 * onCreate builds the auth helpers and, when enabled, the ads object; the drawer views exist only
 * after a subclass calls initToolbar on a layout holding the expected ids. A sign-in result
 * reaches onActivityResult, which saves the account, fetches session data on an IO coroutine, then
 * refreshes the drawer and notifies listener on the main thread. The current account in
 * storageRepository is the state that the drawer, sign-out and account switching all read.
 */
package com.norsarix.adreport.ui.screens.base

import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.norsarix.adreport.MainApplication
import com.norsarix.adreport.R
import com.norsarix.adreport.models.ads.Ads
import com.norsarix.adreport.models.auth.AuthType
import com.norsarix.adreport.models.auth.GoogleAuth
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.models.auth.UserAccount
import com.norsarix.adreport.models.auth.YandexAuth
import com.norsarix.adreport.models.types.ReportType
import com.norsarix.adreport.ui.dialogs.ConfirmDialogFragment
import com.norsarix.adreport.ui.dialogs.SelectDialogFragment
import com.norsarix.adreport.ui.screens.main.MainActivity
import com.norsarix.adreport.ui.screens.payments.PaymentsActivity
import com.norsarix.adreport.ui.screens.report.ReportActivity
import com.norsarix.adreport.ui.screens.settings.SettingsActivity

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

open class BaseActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * The view fields stay null until initToolbar or initNavigationDrawer runs, and every use is
     * null-safe, so a screen without a drawer still works.
     */
    private var toolbar: Toolbar? = null
    private var cardAvatar: CardView? = null
    private var imgAvatar: ImageView? = null
    private var imgLogout: ImageView? = null
    private var txtNavName: TextView? = null
    private var txtNavEmail: TextView? = null
    private var accountsMenu: SubMenu? = null
    protected var drawer: DrawerLayout? = null
    /**
     * Handle of the latest job from runOneBackgroundJob, kept so that the next job or onDestroy
     * can cancel it.
     */
    private var oneBgJob: Job? = null

    /**
     * Created in onCreate only when injection.isShowAds is true, so it stays null otherwise.
     */
    var ads: Ads? = null
    internal var googleAuth: GoogleAuth? = null
    internal var yandexAuth: YandexAuth? = null
    /**
     * Set by subclasses and called after an account switch or a completed sign-in, so the screen
     * can reload its data.
     */
    protected var listener: OnChangeAccountListener? = null

    /**
     * Parent of every runMainJob coroutine; onDestroy cancels its children while uiJob itself
     * stays active.
     */
    private val uiJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + uiJob)

    /**
     * Dependencies are read from the application-wide injection object when the activity instance
     * is constructed.
     */
    protected val injection = MainApplication.injection
    protected val localStorage = injection.localStorage
    protected val storageRepository = injection.storageRepository
    protected val reportRepository = injection.reportRepository
    protected val logger = injection.logger

    interface OnChangeAccountListener {
        fun onChange()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        googleAuth = GoogleAuth(this, logger)

        yandexAuth = YandexAuth(this)

        if (injection.isShowAds)
            ads = Ads.create(this, logger)
    }

    override fun onResume() {
        super.onResume()

        // The account menu and header are rebuilt on every resume, so account changes made on
        // another screen show up here.
        initAvatarsList()
        checkSignIn()
    }

    /**
     * With a back button, the drawer is locked closed. Without one, the toolbar must be found
     * before initNavigationDrawer, because the toolbar variant of ActionBarDrawerToggle is built
     * from the toolbar field.
     */
    protected fun initToolbar(withBackButton: Boolean) {
        if (withBackButton) {
            initNavigationDrawer(false)
            initToolbar()
            drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            initToolbar()
            initNavigationDrawer(true)
        }
    }

    protected fun initToolbar() {

        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // The navigation click goes through onBackPressed, which closes an open drawer before
        // leaving the screen.
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Runs on GlobalScope, so the job is not tied to this activity and is not cancelled in
     * onDestroy.
     */
    fun runBackgroundJob(job: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch(Dispatchers.IO, block = job)
    }

    /**
     * Cancelling is cooperative, so a previous job that is inside a non-suspending call may run on
     * until its next suspension point.
     */
    fun runOneBackgroundJob(job: suspend CoroutineScope.() -> Unit) {
        oneBgJob?.cancel()
        oneBgJob = GlobalScope.launch(Dispatchers.IO, block = job)
    }

    /**
     * The block is dispatched to the main thread even when called from it, and it is dropped if
     * onDestroy has already cancelled uiScope's children.
     */
    fun runMainJob(job: () -> Unit) {
        uiScope.launch(Dispatchers.Main) { job() }
    }

    override fun onDestroy() {
        oneBgJob?.cancel()
        uiScope.coroutineContext.cancelChildren()

        super.onDestroy()
    }

    /**
     * Back first closes an open drawer and consumes the press; only a closed or missing drawer
     * lets the activity handle it.
     */
    override fun onBackPressed() {
        drawer?.let {
            if (it.isDrawerOpen(GravityCompat.START)) {
                it.closeDrawer(GravityCompat.START)
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Each item launches its screen only when this activity is not already that type. Any
     * ReportActivity skips all three report items, whatever its report type. The drawer closes in
     * every case, and returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_home -> {
                if (this !is MainActivity)
                    MainActivity.launch(this)
            }
            R.id.nav_payments -> {
                if (this !is PaymentsActivity)
                    PaymentsActivity.launch(this)
            }
            R.id.nav_sites_and_apps -> {
                if (this !is ReportActivity)
                    ReportActivity.launch(this, ReportType.SITES_AND_APPS)
            }
            R.id.nav_adblocks -> {
                if (this !is ReportActivity)
                    ReportActivity.launch(this, ReportType.ADBLOCKS)
            }
            R.id.nav_countries -> {
                if (this !is ReportActivity)
                    ReportActivity.launch(this, ReportType.COUNTRIES)
            }
            R.id.nav_settings -> {
                if (this !is SettingsActivity)
                    SettingsActivity.launch(this)
            }
        }
        drawer?.closeDrawer(GravityCompat.START)
        return true
    }

    private fun initNavigationDrawer(withToolbar: Boolean) {
        drawer = findViewById(R.id.drawer_layout)

        val toggle = if (withToolbar)
            ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.action_open,
                R.string.action_close
            )
        else
            ActionBarDrawerToggle(
                this, drawer, R.string.action_open,
                R.string.action_close
            )

        drawer?.addDrawerListener(toggle)
        // syncState aligns the drawer indicator with the drawer's current open or closed state.
        toggle.syncState()

        val navigationView: NavigationView? = findViewById(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)

        val headerView = navigationView?.getHeaderView(0)

        cardAvatar = headerView?.findViewById(R.id.card_avatar)
        imgAvatar = headerView?.findViewById(R.id.img_avatar)
        imgLogout = headerView?.findViewById(R.id.img_logout)
        txtNavName = headerView?.findViewById(R.id.txt_nav_name)
        txtNavEmail = headerView?.findViewById(R.id.txt_nav_email)

        // Logout asks for confirmation first, then signs out and redraws the account list and
        // header to match the new storage state.
        imgLogout?.setOnClickListener {
            ConfirmDialogFragment.launch(this, "${getString(R.string.action_exit)} ?") {
                signOut()
                initAvatarsList()
                checkSignIn()
            }
        }

        accountsMenu = navigationView?.menu?.findItem(R.id.item_accounts)?.subMenu

        // Clearing the tint lets each account's auth-type icon keep its own colours.
        navigationView?.itemIconTintList = null
    }

    /**
     * Loads list of avatars of accounts to the left navigation menu
     */
    internal fun initAvatarsList() {
        // Stored accounts are followed by one blank UserAccount whose null id marks the "add
        // account" entry, so that entry is always last.
        val accountsList = ArrayList<UserAccount>()
        val accountsData = storageRepository.getAccounts()
        accountsList.addAll(accountsData.accounts)
        accountsList.add(UserAccount())

        // The menu is cleared first so that repeated calls from onResume and sign-in callbacks do
        // not duplicate entries.
        accountsMenu?.clear()

        for (item in accountsList) {
            val isAddAccount = item.id == null

            val title =
                if (isAddAccount)
                    getString(R.string.action_add_account)
                else
                    item.email

            val icon =
                if (isAddAccount)
                    R.drawable.ic_baseline_add_24
                else
                    item.authType.icon

            accountsMenu?.let {
                it.add(title)?.let { menuItem ->
                    menuItem.setIcon(icon)
                    if (isAddAccount)
                        menuItem.icon?.setColorFilter(
                            resources.getColor(R.color.gray),
                            PorterDuff.Mode.MULTIPLY
                        )
                    else {
                        // Each real account gets an action view that shows a dot for the current
                        // account and stays empty for the others.
                        val textView = TextView(this)

                        // Marks the currently selected account
                        textView.text =
                            if (accountsData.currentAccountId == item.id)
                                "\u2b24"
                            else
                                ""

                        textView.gravity = Gravity.CENTER_VERTICAL

                        menuItem.actionView = textView
                    }

                    menuItem.setOnMenuItemClickListener {
                        // The drawer stays open for the add-account entry while the type dialog is
                        // shown.
                        if (!isAddAccount)
                            drawer?.closeDrawers()
                        selectAccount(item)
                        true
                    }
                }
            }
        }
    }

    /**
     * A null id starts sign-in. Otherwise the account becomes current, unless it already is.
     */
    private fun selectAccount(item: UserAccount) {
        if (item.id == null) {
            val langCode = Locale.getDefault().language
            // Yandex is offered only when the default locale's language contains "ru", ignoring
            // case; for "en" only the other types are listed.
            val isRu = langCode.contains("ru", true)

            val accounts =
                AuthType.values().filter { !(it == AuthType.YANDEX && !isRu) }

            val accountsNames = accounts.map { it.name }.toTypedArray()

            SelectDialogFragment.launch(
                activity = this,
                title = getString(R.string.label_account_type),
                items = accountsNames
            ) {
                // The dialog index maps back into the same filtered list that produced the names,
                // so the names and types stay aligned. Other AuthType values do nothing.
                when (accounts[it]) {
                    AuthType.GOOGLE -> googleAuth?.signIn()
                    AuthType.YANDEX -> yandexAuth?.signIn()
                    else -> {
                    }
                }
            }
        } else {
            val account = storageRepository.getCurrentAccount()
            // Choosing the current account again returns early, with no refresh and no listener
            // call.
            if (account?.id == item.id) {
                logger.d("Current account")

                return
            }
            storageRepository.saveCurrentAccount(item.id)

            // The drawer refreshes 100 ms later on this thread's looper, while listener is
            // notified at once, before that refresh.
            Handler().postDelayed({
                initAvatarsList()
                checkSignIn()
            }, 100)

            listener?.onChange()
        }
    }

    /**
     * Going through runMainJob lets background jobs call this safely.
     */
    protected fun showToast(message: String) = runMainJob {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sign out
     */
    internal fun signOut() {
        // Nothing happens when there is no current account. Otherwise the provider's sign-out runs
        // for its auth type, and the account is removed from storage.
        val accountData = storageRepository.getCurrentAccount()
        accountData?.let {
            when (it.authType) {
                AuthType.GOOGLE -> googleAuth?.signOut()
                AuthType.YANDEX -> yandexAuth?.signOut()
                else -> null
            }

            storageRepository.deleteAccount(it)
        }
    }

    /**
     * Callback on signIn
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both helpers receive every result; which of them acts on a given request code is decided
        // inside each helper.
        super.onActivityResult(requestCode, resultCode, data)

        googleAuth?.onActivityResult(
            requestCode,
            resultCode,
            data,
            onSuccess = {
                getGoogleSessionInfo(it) {
                    initAvatarsList()
                    checkSignIn()
                    listener?.onChange()
                }
            },
            onFailure = { showToast(it) })

        yandexAuth?.onActivityResult(
            requestCode,
            resultCode,
            data,
            onSuccess = {
                getYandexSessionInfo(it) {
                    initAvatarsList()
                    checkSignIn()
                    listener?.onChange()
                }
            },
            onFailure = { showToast(it) })
    }

    private fun getGoogleSessionInfo(account: UserAccount, onSuccess: () -> Unit) {
        // The account is saved and made current before any network call, so it stays stored even
        // if the later steps fail.
        storageRepository.saveAccount(account)

        storageRepository.saveCurrentAccount(account.id)

        // Background work runs only when an AUTH_CODE token is stored. If getTokens returns null,
        // the job ends and onSuccess never runs. The AdSense and AdMob account results are not
        // used here.
        storageRepository.getCurrentToken(TokenType.AUTH_CODE)?.let {
            runOneBackgroundJob {
                val tokens = injection.googleAuthRepository.getTokens(account) ?: return@runOneBackgroundJob

                injection.adsenseRepository.getAccount()

                injection.admobRepository.getAccount()

                runMainJob { onSuccess() }
            }
        }
    }

    /**
     * Unlike the Google path, this path does not call saveAccount, and the account becomes current
     * only after getInfo returns non-null.
     */
    private fun getYandexSessionInfo(account: UserAccount, onSuccess: () -> Unit) =
        runOneBackgroundJob {
            val user = injection.yandexAuthRepository.getInfo(account) ?: return@runOneBackgroundJob

            storageRepository.saveCurrentAccount(account.id)

            runMainJob { onSuccess() }
        }

    /**
     * The name row depends on displayName alone. The email row, avatar card and logout icon all
     * depend on email, so with no current account everything is hidden.
     */
    internal fun checkSignIn() {
        val account = storageRepository.getCurrentAccount()
        val name = account?.displayName
        val email = account?.email

        txtNavName?.visibility = if (name != null) View.VISIBLE else View.GONE
        txtNavEmail?.visibility = if (email != null) View.VISIBLE else View.GONE
        cardAvatar?.visibility = if (email != null) View.VISIBLE else View.GONE
        imgLogout?.visibility = if (email != null) View.VISIBLE else View.GONE
        txtNavName?.text = name
        txtNavEmail?.text = email
    }
}
