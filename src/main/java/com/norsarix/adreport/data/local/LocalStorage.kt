/*
 * Exposes three boolean ad settings as properties backed by the shared local store. Each reads
 * true until it is first set, and each assignment commits at once.
 */
package com.norsarix.adreport.data.local

import android.content.Context

class LocalStorage(private val context: Context) : BaseLocalStorage(context) {

  var isAdsense: Boolean
    get() = get(PARAM_ADSENSE, true)
    set(isAdsense) = put(PARAM_ADSENSE, isAdsense)

  var isAdmob: Boolean
    get() = get(PARAM_ADMOB, true)
    set(isAdmob) = put(PARAM_ADMOB, isAdmob)

  var isShowAds: Boolean
    get() = get(PARAM_ADS, true)
    set(isShow) = put(PARAM_ADS, isShow)

  companion object {
    private const val PARAM_ADSENSE = "adsense"
    private const val PARAM_ADMOB = "admob"
    private const val PARAM_ADS = "show_ads"
  }
}
