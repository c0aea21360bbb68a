/*
 * Sets up process-wide services when the app process starts. On Android P and later it gives
 * non-main processes a separate WebView data suffix. It then activates AppMetrica with activity
 * auto-tracking, calls Ads.init and finally builds the AppInjection held in the companion.
 */
package com.norsarix.adreport

import android.app.Application
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.norsarix.adreport.injection.AppInjection
import com.norsarix.adreport.models.ads.Ads
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MainApplication : MultiDexApplication() {
  override fun onCreate() {
    super.onCreate()

    // Secondary processes need their own WebView data directory
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val processName = Application.getProcessName()
      if (packageName != processName) {
        WebView.setDataDirectorySuffix("metrica")
      }
    }

    val config = YandexMetricaConfig.newConfigBuilder("YOUR_METRICA_API_KEY")
      .build()
    YandexMetrica.activate(applicationContext, config)
    YandexMetrica.enableActivityAutoTracking(this)

    Ads.init(this)

    injection = AppInjection(this)
  }

  companion object {
    /**
     * Assigned only at the end of onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var injection: AppInjection
  }
}
