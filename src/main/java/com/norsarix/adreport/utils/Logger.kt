/*
 * Sends debug and error messages, and throwables with stack traces, to Logcat under one tag.
 */
package com.norsarix.adreport.utils

import android.util.Log

class Logger {
  fun d(message: String) {
    Log.d(TAG, message)
  }

  fun e(message: String) {
    Log.e(TAG, message)
  }

  fun e(throwable: Throwable) {
    Log.e(TAG, throwable.message, throwable)
  }

  companion object {
    private const val TAG = "AdReport"
  }
}
