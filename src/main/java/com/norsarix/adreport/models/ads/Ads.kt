/*
 * Abstract ad facade used by the screens. The companion's init and create both go to YandexAds, so
 * create always returns that subclass. Subclasses supply banner, native, interstitial and rewarded
 * handling.
 */
package com.norsarix.adreport.models.ads

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import com.norsarix.adreport.utils.Logger

/**
 * An ad network as the screens use it.
 */
abstract class Ads {

    companion object {
        fun init(context: Context) = YandexAds.init(context)

        fun create(activity: Activity, logger: Logger): Ads = YandexAds(activity, logger)
    }

    abstract fun initBanner(view: View? = null)
    abstract fun initNative(view: View? = null)
    abstract fun initNativeCustom(view: View? = null)
    abstract fun initInterstitial()
    abstract fun loadInterstitial()
    abstract fun showInterstitial()
    abstract fun showInterstitialWithCounter(count: Int, withFirst: Boolean)
    abstract fun loadAndShowInterstitial()
    abstract fun initRewarded(onSuccess: () -> Unit)
    abstract fun loadRewarded()
    abstract fun showRewarded()

    /**
     * Reads the system-wide configuration, not the activity's own. The mask drops the other uiMode
     * bits, so only the night flag decides.
     */
    fun isDarkTheme() =
        Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
