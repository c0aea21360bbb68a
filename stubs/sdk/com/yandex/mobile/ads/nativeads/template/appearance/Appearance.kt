// Stand-in for the Yandex mobile ads SDK (com.yandex.mobile.ads), an ad service that is not rebuilt here: every
// load reports an ad with no content, on the main thread, so the caller's loaded path runs. See README.
package com.yandex.mobile.ads.nativeads.template.appearance

/**
 * Each builder keeps only the values set on it and leaves the rest null, and build copies them
 * into a read-only holder; nothing here checks or applies them.
 */
class TextAppearance(val textColor: Int?) {
    class Builder {
        private var textColor: Int? = null

        fun setTextColor(color: Int) = apply { textColor = color }

        fun build() = TextAppearance(textColor)
    }
}

class ButtonAppearance(val normalColor: Int?, val textAppearance: TextAppearance?) {
    class Builder {
        private var normalColor: Int? = null
        private var textAppearance: TextAppearance? = null

        fun setNormalColor(color: Int) = apply { normalColor = color }

        fun setTextAppearance(appearance: TextAppearance) = apply { textAppearance = appearance }

        fun build() = ButtonAppearance(normalColor, textAppearance)
    }
}

class BannerAppearance(val borderWidth: Float?, val backgroundColor: Int?) {
    class Builder {
        private var borderWidth: Float? = null
        private var backgroundColor: Int? = null

        fun setBorderWidth(width: Float) = apply { borderWidth = width }

        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

        fun build() = BannerAppearance(borderWidth, backgroundColor)
    }
}

class NativeTemplateAppearance(
    val banner: BannerAppearance?,
    val body: TextAppearance?,
    val title: TextAppearance?,
    val callToAction: ButtonAppearance?
) {
    class Builder {
        private var banner: BannerAppearance? = null
        private var body: TextAppearance? = null
        private var title: TextAppearance? = null
        private var callToAction: ButtonAppearance? = null

        fun withBannerAppearance(appearance: BannerAppearance) = apply { banner = appearance }

        fun withBodyAppearance(appearance: TextAppearance) = apply { body = appearance }

        fun withTitleAppearance(appearance: TextAppearance) = apply { title = appearance }

        fun withCallToActionAppearance(appearance: ButtonAppearance) = apply { callToAction = appearance }

        fun build() = NativeTemplateAppearance(banner, body, title, callToAction)
    }
}
