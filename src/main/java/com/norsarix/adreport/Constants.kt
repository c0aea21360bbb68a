/*
 * Holds shared constants: names of bundled JSON data files and an exit delay value.
 */
package com.norsarix.adreport

object Constants {
  const val ACCOUNTS_FILE = "accounts.json"
  const val YANDEX_REGIONS_FILE = "yandex_regions.json"

  const val EXIT_DELAY = 2000
}
