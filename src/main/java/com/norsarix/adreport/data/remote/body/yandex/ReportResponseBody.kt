/*
 * Top-level report reply; all of its content sits under the data object.
 */
package com.norsarix.adreport.data.remote.body.yandex

class ReportResponseBody(
        val data: DataBody,
)
