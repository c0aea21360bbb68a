/*
 * Represents a calendar date as separate year, month and day numbers, with a one-based month,
 * built from a Date or relative to now. Every factory reads a fresh Calendar in the default time
 * zone and adds one to Calendar.MONTH, because that field counts from zero. The fields are mutable
 * and the class is Serializable.
 */
package com.norsarix.adreport.data.remote.body.admob

import java.io.Serializable
import java.util.Calendar
import java.util.Date

class ReportDateBody(var year: Int, var month: Int, var day: Int) : Serializable {
    companion object {
        fun fromDate(date: Date): ReportDateBody {
            val calendar = Calendar.getInstance()
            calendar.time = date
            return ReportDateBody(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        fun getLastMonthStartDate(): ReportDateBody {
            val calendar = Calendar.getInstance()
            // Stepping back a month first keeps the year right in January, which rolls back to
            // December of the previous year.
            calendar.add(Calendar.MONTH, -1)
            return ReportDateBody(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
            )
        }

        /**
         * The end day comes from getActualMaximum, so last February gives 28 or 29.
         */
        fun getLastMonthEndDate(): ReportDateBody {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MONTH, -1)
            return ReportDateBody(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            )
        }

        fun getThisMonthStartDate(): ReportDateBody {
            val calendar = Calendar.getInstance()
            return ReportDateBody(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1)
        }

        fun getTodayDate(): ReportDateBody {
            val calendar = Calendar.getInstance()
            return ReportDateBody(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        /**
         * Years, then months, then days are added. Month changes clamp the day, so March 31 with
         * months = -1 becomes the end of February.
         */
        fun getAddedDate(years: Int = 0, months: Int = 0, days: Int = 0): ReportDateBody {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, years)
            calendar.add(Calendar.MONTH, months)
            calendar.add(Calendar.DAY_OF_MONTH, days)
            return ReportDateBody(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
    }
}
