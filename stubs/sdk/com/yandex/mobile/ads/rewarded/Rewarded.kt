// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

class Reward(val amount: Int, val type: String)

interface RewardedAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(e: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onRewarded(reward: Reward)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class RewardedAd(private val context: Context) {
    private var adUnitId: String? = null
    private var listener: RewardedAdEventListener? = null
    var isLoaded = false
        private set

    fun setAdUnitId(adUnitId: String) { this.adUnitId = adUnitId }

    fun setRewardedAdEventListener(listener: RewardedAdEventListener?) { this.listener = listener }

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
