/*
 * Wraps a nullable list of alerts decoded from a response.
 */
package com.norsarix.adreport.data.remote.body.adsense

class AlertsBody(
    val alerts: List<AlertBody>?,
)
