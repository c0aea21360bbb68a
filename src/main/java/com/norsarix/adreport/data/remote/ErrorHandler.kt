/*
 * Turns any failure into a long toast and a log entry. HTTP errors show the message parsed from
 * the error body, and other throwables show their own message.
 */
package com.norsarix.adreport.data.remote

import android.content.Context
import android.widget.Toast
import com.norsarix.adreport.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

class ErrorHandler(private val context: Context, private val logger: Logger) {

  fun handleException(
    throwable: Throwable
  ) {
    if (throwable is HttpException) {
      // string() consumes the body, so it can be read only once here.
      val errorJsonString = throwable.response()?.errorBody()?.string()
      // Falls back to the HTTP status message when the body has no "message" field
      val errorMessage = (if(errorJsonString != null) parseMessage(errorJsonString) else null) ?: throwable.message()
      showToast(errorMessage)
    } else {
      showToast(throwable)
    }
    logger.e(throwable)
  }

  private fun parseMessage(input: String): String? {
    val options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    // Captures the first "message" string value, up to the next quote, at any nesting depth; for
    // example {"error":{"code":403,"message":"Denied"}} gives Denied.
    val regex = Regex(""""message":\s*"([^"]*)"""", options)
    val matchResult = regex.find(input)
    val jsonField = matchResult?.groups?.get(1)
    return jsonField?.value
  }

  private fun showToast(e: Throwable) {
    showToast(e.message)
  }

  private fun showToast(s: String?) {
    // Posting on the main dispatcher lets handleException be called from background threads.
    GlobalScope.launch(Dispatchers.Main) { Toast.makeText(context, s, Toast.LENGTH_LONG).show() }
  }
}
