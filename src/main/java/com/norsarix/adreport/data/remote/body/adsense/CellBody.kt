/*
 * Holds one report cell's value as an optional string.
 */
package com.norsarix.adreport.data.remote.body.adsense

class CellBody(val value: String?)
