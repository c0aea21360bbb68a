// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

interface InterstitialAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(e: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class InterstitialAd(private val context: Context) {
    private var adUnitId: String? = null
    private var listener: InterstitialAdEventListener? = null
    var isLoaded = false
        private set

    fun setAdUnitId(adUnitId: String) { this.adUnitId = adUnitId }

    fun setInterstitialAdEventListener(listener: InterstitialAdEventListener?) { this.listener = listener }

    fun loadAd(request: AdRequest) = MobileAds.onMain {
        isLoaded = true
        listener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        listener?.onAdShown()
    }
}
