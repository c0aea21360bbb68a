/*
 * Carries one alert's name, severity, message and type, each possibly absent.
 */
package com.norsarix.adreport.data.remote.body.adsense

class AlertBody(
    val name: String?,
    val severity: String?,
    val message: String?,
    val type: String?,
)
