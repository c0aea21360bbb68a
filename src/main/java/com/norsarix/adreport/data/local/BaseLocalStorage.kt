/*
 * Wraps one private SharedPreferences file with typed get and put overloads for strings, booleans
 * and ints, so subclasses can build named settings on top of it.
 */
package com.norsarix.adreport.data.local

import android.content.Context
import android.content.SharedPreferences

@Suppress("unused")
open class BaseLocalStorage(context: Context) {
  /**
   * Every instance opens the same file name, so all subclasses read and write one shared store.
   */
  private val sharedPreferences: SharedPreferences =
    context.getSharedPreferences(PREF_NAME_DATA, Context.MODE_PRIVATE)

  operator fun get(key: String, def: String?): String? = sharedPreferences.getString(key, def)
  fun put(key: String, value: String?) {
    sharedPreferences.edit().apply {
      // A null value removes the key, the same as calling remove.
      putString(key, value)
      // commit writes synchronously and blocks the caller until the write finishes; its boolean
      // result is ignored.
      commit()
    }
  }

  operator fun get(key: String, def: Boolean): Boolean = sharedPreferences.getBoolean(key, def)
  fun put(key: String, value: Boolean) {
    sharedPreferences.edit().apply {
      putBoolean(key, value)
      commit()
    }
  }

  operator fun get(key: String, def: Int): Int = sharedPreferences.getInt(key, def)
  fun put(key: String, value: Int) {
    sharedPreferences.edit().apply {
      putInt(key, value)
      commit()
    }
  }

  fun remove(key: String) {
    sharedPreferences.edit().apply {
      remove(key)
      commit()
    }
  }

  companion object {
    private const val PREF_NAME_DATA = "local_data"
  }
}
