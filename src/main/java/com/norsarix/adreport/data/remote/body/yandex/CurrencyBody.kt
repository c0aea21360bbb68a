package com.norsarix.adreport.data.remote.body.yandex

/**
 * A currency of the report; its id is the key of totals.
 */
class CurrencyBody(
        val id: Int?,
        val code: String?,
)
