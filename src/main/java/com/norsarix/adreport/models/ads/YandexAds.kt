/*
 * Wraps the Yandex Mobile Ads SDK behind the Ads base class, loading banner, native-template,
 * interstitial and rewarded ads into views found under a given view or in the activity. Each init
 * method finds or creates an ad object, attaches a listener that mostly logs, and load requests
 * carry a preferred light or dark theme taken from isDarkTheme(). Interstitial and rewarded ads
 * live in fields, so initInterstitial or initRewarded must run before their load and show methods,
 * which otherwise do nothing through safe calls. Listeners set by those init methods start loading
 * the next ad once one is shown. SDK calls in instance methods are wrapped in try/catch blocks
 * that only log.
 */
package com.norsarix.adreport.models.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.norsarix.adreport.R
import com.norsarix.adreport.utils.Logger
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.AdTheme
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import com.yandex.mobile.ads.nativeads.template.appearance.BannerAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.ButtonAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.NativeTemplateAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.TextAppearance
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexAds(private val activity: Activity, val logger: Logger) : Ads() {

    /**
     * Set after the first initBanner so the ad unit id and sticky size are applied once; later
     * calls only attach a new listener and reload.
     */
    private var bannerInit = false
    /**
     * Counts calls to showInterstitialWithCounter; it only grows, and nothing in this class resets
     * it.
     */
    private var interstitialCounter = 0
    /**
     * Null until initInterstitial or loadAndShowInterstitial runs; each of them replaces the
     * previous ad and listener.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    companion object {
        /**
         * Needs to run once with a context before ads are requested; the callback logs through a
         * new Logger because no instance is available here.
         */
        fun init(context: Context) {
            MobileAds.initialize(context) {
                Logger().d("Yandex ads initialized")
            }
        }
    }

    /**
     * Searches the given view first and falls back to the activity; if neither holds the id, the
     * first call on the null result throws, and the catch logs it.
     */
    override fun initBanner(view: View?) = try {
        val bannerView = view?.findViewById<BannerAdView>(R.id.banner_ad_view) ?: activity.findViewById<BannerAdView>(R.id.banner_ad_view)
        if(!bannerInit) {
            bannerView.setAdUnitId(activity.getString(R.string.yandex_banner_id))
            // -1 requests the full available width
            bannerView.setAdSize(AdSize.stickySize(activity.applicationContext, -1))
        }
        bannerInit = true
        // Read on every call, so a reload follows the current theme.
        val isDark = isDarkTheme()
        bannerView.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                // Visibility changes only on success, so a failed load leaves the view as the
                // layout set it.
                bannerView.visibility = View.VISIBLE
                logger.d("Banner onAdLoaded")
            }
            override fun onAdFailedToLoad(e: AdRequestError) {
                logger.d("Banner onAdFailedToLoad " + e.code + ":" + e.description)
            }
            override fun onAdClicked() {}
            override fun onLeftApplication() {}
            override fun onReturnedToApplication() {}
            override fun onImpression(impressionData: ImpressionData?) {}
        })
        bannerView.loadAd(AdRequest.Builder().setPreferredTheme(if(isDark) AdTheme.DARK else AdTheme.LIGHT).build())
    } catch (e: Exception) { logger.e(e) }

    /**
     * The same view id and unit id as initNativeCustom, so the two calls behave identically.
     */
    override fun initNative(view: View?) = initNative(view, R.id.native_banner_ad_view, R.string.yandex_native_id)

    /**
     * adUnitId is a string resource id that is resolved when the request is built, not the unit id
     * text itself.
     */
    private fun initNative(view: View?, id:Int, adUnitId: Int) = try {
        val bannerView = view?.findViewById<NativeBannerView>(id) ?: activity.findViewById<NativeBannerView>(id)
        // Used as the dark background and also as the text and button colour in light mode, so the
        // two modes mirror each other.
        val colorBackgroundDark = Color.parseColor("#141414")
        val isDark = isDarkTheme()
        val textAppearance = NativeTemplateAppearance.Builder()
            .withBannerAppearance(BannerAppearance.Builder()
                .setBorderWidth(0f)
                .setBackgroundColor(if (isDark) colorBackgroundDark else Color.WHITE)
                .build())
            .withBodyAppearance(TextAppearance.Builder()
                .setTextColor(if (isDark) Color.LTGRAY else Color.DKGRAY)
                .build())
            .withTitleAppearance(TextAppearance.Builder()
                .setTextColor(if (isDark) Color.WHITE else colorBackgroundDark)
                .build())
            .withCallToActionAppearance(ButtonAppearance.Builder()
                .setNormalColor(if (isDark) colorBackgroundDark else Color.WHITE)
                .setTextAppearance(TextAppearance.Builder()
                    .setTextColor(if (isDark) Color.WHITE else colorBackgroundDark)
                    .build())
                .build())
            .build()
        bannerView.applyAppearance(textAppearance)

        // A new loader per call; its listener keeps a reference to bannerView until the callback
        // fires.
        val nativeAdLoader = NativeAdLoader(activity.applicationContext)
        nativeAdLoader.setNativeAdLoadListener(object : NativeAdLoadListener {
            override fun onAdLoaded(nativeAd: NativeAd) {
                // Needs its own try because the callback runs later, outside the enclosing try.
                try {
                    bannerView.visibility = View.VISIBLE
                    bannerView.setAd(nativeAd)
                } catch (e: Exception) {
                    logger.e(e)
                }
                logger.d("Native onAdLoaded")
            }
            override fun onAdFailedToLoad(error: AdRequestError) {
                logger.d("Native onAdFailedToLoad " + error.code + ":" + error.description)
            }
        })
        val adRequestConfiguration =
            NativeAdRequestConfiguration.Builder(activity.getString(adUnitId))
                .setShouldLoadImagesAutomatically(true)
                .setPreferredTheme(if(isDark) AdTheme.DARK else AdTheme.LIGHT)
                .build()
        nativeAdLoader.loadAd(adRequestConfiguration)
    } catch (e: Exception) { logger.e(e) }

    override fun initNativeCustom(view: View?) = initNative(view, R.id.native_banner_ad_view, R.string.yandex_native_id)

    /**
     * Only creates and configures the ad; loadInterstitial must follow before showing can work.
     */
    override fun initInterstitial() {
        try {
            interstitialAd = InterstitialAd(activity.applicationContext).apply {
                setAdUnitId(activity.getString(R.string.yandex_interstitial_id))
            }
            interstitialAd?.setInterstitialAdEventListener(object : InterstitialAdEventListener {
                override fun onAdLoaded() {
                    logger.d("Interstitial onAdLoaded")
                }
                override fun onAdFailedToLoad(e: AdRequestError) {
                    logger.d("Interstitial onAdFailedToLoad " + e.code + ":" + e.description)
                }
                override fun onAdShown() {
                    logger.d("Interstitial was shown.")
                    // Starts the next load right after a show, so a later show has an ad ready.
                    loadInterstitial()
                }
                override fun onAdDismissed() {}
                override fun onAdClicked() {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {}
                override fun onImpression(impressionData: ImpressionData?) {}
            })
        } catch (e: Exception) { logger.e(e) }
    }

    override fun loadInterstitial() { try {
        // The != true check covers a null ad and an unloaded ad alike; with a null ad the safe
        // call skips loading.
        if(interstitialAd?.isLoaded != true) {
            val isDark = isDarkTheme()
            interstitialAd?.loadAd(AdRequest.Builder().setPreferredTheme(if(isDark) AdTheme.DARK else AdTheme.LIGHT).build())
        }
    } catch (e: Exception) { logger.e(e) } }

    override fun showInterstitial() {
        try {
            interstitialAd?.show()
        } catch (e: Exception) { logger.e(e) }
    }

    /**
     * With count = 3 and withFirst = true, call 1 sees counter 0 and shows, then counter goes 0→1;
     * calls 2 and 3 bring it to 2 and 3, and 3 % 3 = 0 shows again, giving shows on calls 1, 3, 6,
     * 9. With withFirst = false the first show is on call 3.
     */
    override fun showInterstitialWithCounter(count: Int, withFirst: Boolean) {
        logger.d("Interstitial ad counter $interstitialCounter")
        val isNeededFirst = interstitialCounter == 0 && withFirst
        interstitialCounter += 1
        val isNeeded = interstitialCounter % count == 0
        if(isNeededFirst || isNeeded) {
            try {
                interstitialAd?.show()
            } catch (e: Exception) { logger.e(e) }
        }
    }

    /**
     * Replaces any ad set up by initInterstitial; this listener shows on load and does not reload
     * after a show.
     */
    override fun loadAndShowInterstitial() {
        try {
            interstitialAd = InterstitialAd(activity.applicationContext).apply {
                setAdUnitId(activity.getString(R.string.yandex_interstitial_id))
            }
            interstitialAd?.setInterstitialAdEventListener(object : InterstitialAdEventListener {
                override fun onAdLoaded() {
                    logger.d("Interstitial onAdLoaded")
                    // Shows as soon as the load finishes, so the ad appears without a separate
                    // showInterstitial call.
                    showInterstitial()
                }
                override fun onAdFailedToLoad(e: AdRequestError) {
                    logger.d("Interstitial onAdFailedToLoad " + e.code + ":" + e.description)
                }
                override fun onAdShown() {
                    logger.d("Interstitial was shown.")
                }
                override fun onAdDismissed() {}
                override fun onAdClicked() {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {}
                override fun onImpression(impressionData: ImpressionData?) {}
            })
        } catch (e: Exception) { logger.e(e) }
        // Runs after the listener is attached, so the onAdLoaded that triggers the show is not
        // missed; a fresh ad is never loaded, so a request always goes out.
        loadInterstitial()
    }

    /**
     * Only creates and configures the ad; loadRewarded must follow before showRewarded can work.
     */
    override fun initRewarded(onSuccess: () -> Unit) {
        try {
            // Built from the activity, where the interstitial uses the application context.
            rewardedAd = RewardedAd(activity).apply {
                setAdUnitId(activity.getString(R.string.yandex_rewarded_id))
            }
            rewardedAd?.setRewardedAdEventListener(object : RewardedAdEventListener {
                override fun onAdLoaded() {
                    logger.d("Rewarded onAdLoaded")
                }
                override fun onAdFailedToLoad(e: AdRequestError) {
                    logger.d("Rewarded onAdFailedToLoad " + e.code + ":" + e.description)
                }
                override fun onAdShown() {
                    logger.d("Rewarded was shown.")
                    // Reloads after each show, as the interstitial listener does.
                    loadRewarded()
                }
                override fun onAdDismissed() {}
                override fun onRewarded(reward: Reward) {
                    logger.d("Rewarded was rewarded.")
                    // Runs once for each reward event, not on dismissal, so closing early does not
                    // call onSuccess.
                    onSuccess()
                }
                override fun onAdClicked() {}
                override fun onLeftApplication() {}
                override fun onReturnedToApplication() {}
                override fun onImpression(impressionData: ImpressionData?) {}
            })
        } catch (e: Exception) { logger.e(e) }
    }

    override fun loadRewarded() { try {
        // Same guard as loadInterstitial: skipped when an ad is already loaded, and a no-op before
        // initRewarded.
        if(rewardedAd?.isLoaded != true) {
            val isDark = isDarkTheme()
            rewardedAd?.loadAd(AdRequest.Builder().setPreferredTheme(if(isDark) AdTheme.DARK else AdTheme.LIGHT).build())
        }
    } catch (e: Exception) { logger.e(e) } }

    override fun showRewarded() {
        try {
            rewardedAd?.show()
        } catch (e: Exception) { logger.e(e) }
    }
}
