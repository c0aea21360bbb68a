/*
 * Carries the optional currency code attached to a report row.
 */
package com.norsarix.adreport.data.remote.body.admob

class LocalizationSettingsBody(val currencyCode: String?)
