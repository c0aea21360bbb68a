/*
 * Extension helpers that round and format numbers through String.format, parse date strings with
 * the default locale, attach currency signs by code, and scale micro-unit longs down by one
 * million.
 */
package com.norsarix.adreport.extensions

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Scales, rounds to an Int and scales back; for example, 1.256.roundTo(1) gives 12.56, then 13,
 * then 1.3.
 */
fun Double.roundTo(digits: Int) = this.let {
    val multiplier = 10.0.pow(digits)
    (it * multiplier).roundToInt() / multiplier
}

fun Double.format(digits: Int): String = "%.${digits}f".format(this)

fun Int.format(zeros: Int): String = "%0${zeros}d".format(this)

fun String.toDate(format: String = "yyyy-MM-dd") = SimpleDateFormat(format, Locale.getDefault()).parse(this)

fun Double.toCurrencyValue(currencyCode: String = "USD") = when(currencyCode) {
    "USD" -> "$" + this.format(2)
    "EUR" -> "€" + this.format(2)
    "RUB" -> this.format(2) + " ₽"
    "CHF" -> this.format(2) + " ₣"
    else -> this.format(2) + " " + currencyCode
}

/**
 * For example, 1500000L gives 1.5.
 */
fun Long.fromMicros() = this/1000000.0

fun String.toCurrencySign() = this
