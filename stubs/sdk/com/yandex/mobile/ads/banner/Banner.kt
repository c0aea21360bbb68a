// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

class AdSize private constructor(val width: Int) {
    companion object {
        @JvmStatic
        fun stickySize(context: Context, width: Int) = AdSize(width)
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(e: AdRequestError)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class BannerAdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var adUnitId: String? = null
    private var adSize: AdSize? = null
    private var listener: BannerAdEventListener? = null

    fun setAdUnitId(adUnitId: String) { this.adUnitId = adUnitId }

    fun setAdSize(adSize: AdSize) { this.adSize = adSize }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) { this.listener = listener }

    fun loadAd(request: AdRequest) = MobileAds.onMain { listener?.onAdLoaded() }
}
