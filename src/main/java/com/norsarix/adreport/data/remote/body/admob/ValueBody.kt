/*
 * Holds one reported value in optional forms: text, micros, integer and label.
 */
package com.norsarix.adreport.data.remote.body.admob

class ValueBody(
    val value: String?,
    val microsValue: Long?,
    val integerValue: Int?,
    val displayLabel: String?,
)
