package com.norsarix.adreport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.norsarix.adreport.models.types.MetricsType
import com.norsarix.adreport.ui.screens.main.MainActivity
import org.robolectric.Robolectric
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.material.navigation.NavigationView
import com.yandex.authsdk.YandexAuthSdk
import java.io.File
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric with the stand-in API server (stubs/api_server.py) started once and AppInjection pointed at it,
 * before any application is created.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        ApiServer.start()
    }
}

object ApiServer {
    const val PROPERTY = "adreport.api.server"

    @Synchronized
    fun start(): String {
        System.getProperty(PROPERTY)?.let { return it }
        File("target").mkdirs()
        val process = ProcessBuilder("python3", "stubs/api_server.py", "--port", "0")
            .redirectError(File("target/api_server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val port = process.inputStream.bufferedReader().readLine()?.removePrefix("listening on ")
            ?: error("the stand-in API server did not start: see target/api_server.log")
        return "http://127.0.0.1:$port/".also { System.setProperty(PROPERTY, it) }
    }
}

/** The stand-in server's own data, to check the app's figures against. */
object ServerData {
    val json = JSONObject(File("stubs/api_data.json").readText())

    fun googleUser(index: Int): JSONObject = json.getJSONArray("google_users").getJSONObject(index)

    fun yandexUser(index: Int): JSONObject = json.getJSONArray("yandex_users").getJSONObject(index)

    /** Units of an AdSense or AdMob account, each with its site or app. */
    fun units(service: String, account: String): List<Pair<JSONObject, JSONObject>> {
        val parents = json.getJSONObject("${service}_accounts").getJSONObject(account)
            .getJSONArray(if (service == "adsense") "sites" else "apps")
        return objects(parents).flatMap { p -> objects(p.getJSONArray("ad_units")).map { p to it } }
    }

    fun yandexBlocks(user: JSONObject) =
        objects(user.getJSONArray("pages")).flatMap { p -> objects(p.getJSONArray("blocks")).map { p to it } }

    /** Earnings in cents, impressions and clicks of a unit over the days it is active, in the countries that pass [country]. */
    fun figures(unit: JSONObject, days: List<LocalDate>, country: (String) -> Boolean = { true }): LongArray {
        val sum = LongArray(3)
        val daily = unit.getJSONObject("daily")
        val active = unit.optJSONArray("active_days_ago")
        for (code in daily.keys()) if (country(code)) {
            val list = daily.getJSONArray(code)
            for (day in days) if (active == null || (LocalDate.now().toEpochDay() - day.toEpochDay()).let { active.getInt(1) <= it && it <= active.getInt(0) }) {
                val f = list.getJSONArray((day.toEpochDay() % list.length()).toInt())
                sum[0] += Math.round(f.getDouble(0) * 100)
                sum[1] += f.getLong(1)
                sum[2] += f.getLong(2)
            }
        }
        return sum
    }

    /** AdSense and AdMob together, as the app merges them for a Google user. */
    fun googleFigures(user: JSONObject, days: List<LocalDate>, unit: (JSONObject) -> Boolean = { true }): LongArray {
        val sum = LongArray(3)
        for (service in listOf("adsense", "admob")) if (!user.isNull(service))
            for ((_, u) in units(service, user.getString(service))) if (unit(u))
                figures(u, days).forEachIndexed { i, v -> sum[i] += v }
        return sum
    }

    fun days(from: LocalDate, to: LocalDate) = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.toList()

    fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds, while the app's background jobs run. */
fun waitUntil(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun layout(activity: Activity) {
    val decor = activity.window.decorView
    val metrics = activity.resources.displayMetrics
    decor.measure(
        View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
    )
    decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    idle()
}

/** Opens the drawer and taps the item titled [title], as a user does. */
fun tapDrawerItem(activity: Activity, title: String) {
    val nav = activity.findViewById<NavigationView>(R.id.nav_view)
    activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    idle()
    val items = (0 until nav.menu.size()).map { nav.menu.getItem(it) } +
        nav.menu.findItem(R.id.item_accounts).subMenu!!.let { sub -> (0 until sub.size()).map { sub.getItem(it) } }
    val item = items.first { it.title.toString() == title }
    if (item.itemId != 0) nav.menu.performIdentifierAction(item.itemId, 0) else (item as MenuItemImpl).invoke()
    idle()
}

fun drawerAccounts(activity: Activity): List<Pair<String, String>> {
    val sub = activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.item_accounts).subMenu!!
    return (0 until sub.size()).map { sub.getItem(it) }
        .map { it.title.toString() to ((it.actionView as? TextView)?.text?.toString() ?: "") }
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** Taps the entry titled [title] of the list dialog on top. */
fun chooseInDialog(title: String) {
    val list: ListView = (latestDialog() as AlertDialog).listView
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
    list.performItemClick(null, index, index.toLong())
    idle()
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** Earnings, impressions, clicks and CPMV of [f] as the app writes them, in dollars. */
fun usd(f: LongArray) = listOf("$%.2f".format(f[0] / 100.0), f[1].toString(), f[2].toString(),
    "$%.2f".format(if (f[1] == 0L) 0.0 else Math.round(f[0] * 1000.0 / f[1]) / 100.0))

/** The home screen's rows on each metric tab. */
fun homeRows(activity: MainActivity): List<List<String>> {
    waitUntil("the home report") { activity.findViewById<View>(R.id.pager_tabs).visibility == View.VISIBLE }
    return (0 until MetricsType.values().size).map { tab -> rows(page(activity, tab).findViewById(R.id.rv_items)) }
}

/** The page of a metric tab, as the pager shows it. */
fun page(activity: FragmentActivity, tab: Int): View {
    activity.findViewById<ViewPager2>(R.id.pager_tabs).setCurrentItem(tab, false)
    layout(activity)
    return activity.supportFragmentManager.findFragmentByTag("f$tab")!!.requireView()
}

/** The home screen, with [users] signed in one after the other through the drawer. */
fun home(vararg users: JSONObject): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    for (user in users) {
        val before = MainApplication.injection.storageRepository.getAccounts().accounts.size
        signInGoogle(activity, user)
        waitUntil("${user.getString("email")} signed in") {
            MainApplication.injection.storageRepository.getAccounts().accounts.size > before &&
                drawerAccounts(activity).any { it.first == user.getString("email") }
        }
        waitUntil("the report of ${user.getString("email")}") { activity.findViewById<View>(R.id.pager_tabs).visibility == View.VISIBLE }
    }
    return activity
}

/** The rows of a list as "title|amount" (or "title|message") texts, as shown. */
fun rows(list: RecyclerView): List<String> {
    val adapter = list.adapter ?: return emptyList()
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        val view = holder.itemView
        listOf(R.id.txt_title, R.id.txt_amount, R.id.txt_message)
            .mapNotNull { view.findViewById<TextView>(it)?.text?.toString() }.joinToString("|")
    }
}

/** Drawer > add account > GOOGLE, then the sign-in result as Play services hands it back. */
fun signInGoogle(activity: Activity, user: JSONObject, code: String = user.getJSONArray("auth_codes").getString(0)) {
    tapDrawerItem(activity, activity.getString(R.string.action_add_account))
    chooseInDialog("GOOGLE")
    val started = shadowOf(activity).nextStartedActivityForResult
    val json = JSONObject().put("id", user.getString("id")).put("email", user.getString("email"))
        .put("displayName", user.getString("name")).put("serverAuthCode", code)
        .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
        .put("obfuscatedIdentifier", user.getString("id"))
        .put("grantedScopes", JSONArray().put("email").put("https://www.googleapis.com/auth/adsense.readonly"))
    // GoogleSignInAccount's JSON factory has an obfuscated name: find it by signature
    val fromJson = GoogleSignInAccount::class.java.methods.single {
        java.lang.reflect.Modifier.isStatic(it.modifiers) && it.returnType == GoogleSignInAccount::class.java &&
            it.parameterTypes.contentEquals(arrayOf<Class<*>>(String::class.java))
    }
    val data = Intent().putExtra("googleSignInAccount", fromJson.invoke(null, json.toString()) as GoogleSignInAccount)
        .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    idle()
}

/** Drawer > add account > YANDEX (offered in Russian), then the token in the result, as the sign-in SDK hands it. */
fun signInYandex(activity: Activity, token: String) {
    tapDrawerItem(activity, activity.getString(R.string.action_add_account))
    chooseInDialog("YANDEX")
    val started = shadowOf(activity).nextStartedActivityForResult
    check(started.intent.action == YandexAuthSdk.ACTION_LOGIN)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(YandexAuthSdk.EXTRA_TOKEN, token))
    idle()
}
