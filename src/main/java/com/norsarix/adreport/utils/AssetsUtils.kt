/*
 * Keeps a Context and Logger privately but declares no members.
 */
package com.norsarix.adreport.utils

import android.content.Context

class AssetsUtils(private val context: Context, private val logger: Logger)
