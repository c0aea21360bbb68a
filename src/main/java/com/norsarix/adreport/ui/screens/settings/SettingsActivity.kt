/*
 * Shows a settings screen whose two switches read and write the isAdsense and isAdmob flags of the
 * localStorage inherited from BaseActivity. onCreate sets the layout before initSettings touches
 * the lazily found switches, so the lookups can find the views.
 */
package com.norsarix.adreport.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.switchmaterial.SwitchMaterial
import com.norsarix.adreport.R
import com.norsarix.adreport.ui.screens.base.BaseActivity

class SettingsActivity : BaseActivity() {

    companion object {
        fun launch(context: Context) = context.startActivity(Intent(context, SettingsActivity::class.java))
    }

    private val switchAdsense by lazy { findViewById<SwitchMaterial>(R.id.switch_adsense) }
    private val switchAdmob by lazy { findViewById<SwitchMaterial>(R.id.switch_admob) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initToolbar(true)
        initSettings()
    }

    private fun initSettings() {
        // The checked state is set before any listener is attached, so loading the saved value
        // does not write it back to storage.
        switchAdsense.isChecked = localStorage.isAdsense
        switchAdsense.setOnCheckedChangeListener { _, isChecked -> localStorage.isAdsense = isChecked  }

        switchAdmob.isChecked = localStorage.isAdmob
        switchAdmob.setOnCheckedChangeListener { _, isChecked -> localStorage.isAdmob = isChecked  }
    }

}
