/*
 * Opens a Material date range picker and passes the chosen start and end to a callback as Date
 * objects; the callback runs only when the user confirms, never on cancel.
 */
package com.norsarix.adreport.ui.dialogs

import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import com.google.android.material.R
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Date

class DateDialogPicker {

    fun show(activity: FragmentActivity, title: String?, onSelect: (Date, Date) -> Unit) {
        val builder = MaterialDatePicker.Builder.dateRangePicker().apply {
            setTheme(R.style.ThemeOverlay_MaterialComponents_MaterialCalendar)
            if (!title.isNullOrBlank()) {
                setTitleText(title)
            }
        }
        val datePicker: MaterialDatePicker<Pair<Long, Long>> = builder.build()
        datePicker.addOnPositiveButtonClickListener {
            // The picker gives each bound as epoch milliseconds, so each one becomes a Date
            // directly.
            onSelect(Date(it.first), Date(it.second))
        }
        datePicker.show(activity.supportFragmentManager, "date_tag")
    }
}
