// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.AdTheme
import com.yandex.mobile.ads.common.MobileAds

/** An ad with no content. */
class NativeAd(val adUnitId: String)

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

class NativeAdRequestConfiguration private constructor(val adUnitId: String, val preferredTheme: AdTheme?) {
    class Builder(private val adUnitId: String) {
        private var theme: AdTheme? = null

        fun setShouldLoadImagesAutomatically(load: Boolean) = this

        fun setPreferredTheme(theme: AdTheme) = apply { this.theme = theme }

        fun build() = NativeAdRequestConfiguration(adUnitId, theme)
    }
}

class NativeAdLoader(private val context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener?) { this.listener = listener }

    fun loadAd(configuration: NativeAdRequestConfiguration) =
        MobileAds.onMain { listener?.onAdLoaded(NativeAd(configuration.adUnitId)) }
}
