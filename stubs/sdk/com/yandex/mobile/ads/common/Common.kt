// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class AdTheme { LIGHT, DARK }

class AdRequest private constructor(val preferredTheme: AdTheme?) {
    class Builder {
        private var theme: AdTheme? = null

        fun setPreferredTheme(theme: AdTheme) = apply { this.theme = theme }

        fun build() = AdRequest(theme)
    }
}

class AdRequestError(val code: Int, val description: String)

class ImpressionData(val rawData: String)

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: InitializationListener) = onMain { listener.onInitializationCompleted() }

    /** Runs the callback on the main thread, after the caller returns, as the SDK does. */
    fun onMain(callback: () -> Unit) {
        Handler(Looper.getMainLooper()).post(callback)
    }
}
