// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.nativeads.template

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.template.appearance.NativeTemplateAppearance

class NativeBannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var appearance: NativeTemplateAppearance? = null
        private set
    var ad: NativeAd? = null
        private set

    fun applyAppearance(appearance: NativeTemplateAppearance) {
        this.appearance = appearance
        appearance.banner?.backgroundColor?.let { setBackgroundColor(it) }
    }

    fun setAd(ad: NativeAd) { this.ad = ad }
}
