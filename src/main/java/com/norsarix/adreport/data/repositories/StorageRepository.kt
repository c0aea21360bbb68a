/*
 * Keeps all user accounts in one JSON file under the given files directory, read and written whole
 * with a Moshi adapter for UserAccounts. Every getter reparses the file and every setter reads,
 * modifies and rewrites it, so nothing is cached between calls. The current account is tracked by
 * id inside the same UserAccounts object.
 */
package com.norsarix.adreport.data.repositories

import com.squareup.moshi.Moshi
import com.norsarix.adreport.Constants
import com.norsarix.adreport.data.remote.ErrorHandler
import com.norsarix.adreport.models.auth.TokenType
import com.norsarix.adreport.models.auth.UserAccount
import com.norsarix.adreport.models.auth.UserAccounts
import java.io.File

class StorageRepository(private val filesDir: String,
                        private val errorHandler: ErrorHandler,
                        private val moshi: Moshi) {

    /**
     * The path is built once at construction; the file itself is opened anew on each read or
     * write.
     */
    private val accountsFilePath = "$filesDir/${Constants.ACCOUNTS_FILE}"

    fun getCurrentToken(type: TokenType): String? {
        val token = getCurrentAccount()?.getToken(type)
        // replace removes every occurrence of the prefix, not only a leading one; for example
        // "accounts/pub-1" becomes "pub-1".
        return when (type) {
            // Account names are returned without their "accounts/" prefix
            TokenType.ADSENSE_NAME,
            TokenType.ADMOB_NAME -> token?.replace("accounts/", "")
            else -> token
        }
    }

    fun saveCurrentToken(type: TokenType, token: String?) {
        val accounts = getAccounts()
        // If no account matches the current id, the token is dropped, but the file is still
        // rewritten.
        accounts.accounts.find { it.id == accounts.currentAccountId }?.setToken(type, token)
        saveAccounts(accounts)
    }

    fun getCurrentAccount() = getAccounts().current()

    fun saveCurrentAccount(id: String?) {
        val accounts = getAccounts()
        accounts.currentAccountId = id
        saveAccounts(accounts)
    }

    fun getAccount(id: String) = getAccounts().getById(id)

    fun saveAccount(account: UserAccount) {
        saveAccounts(getAccounts().add(account))
    }

    /**
     * A missing file, a null parse result or any exception all fall back to an empty UserAccounts,
     * so callers never get null.
     */
    fun getAccounts(): UserAccounts {
        try {
            val file = File(accountsFilePath)
            if (file.exists()) {
                moshi.adapter(UserAccounts::class.java).fromJson(file.readText())?.let {
                    return it
                }
            }
        } catch (exception: Exception) {
            errorHandler.handleException(exception)
        }
        return UserAccounts()
    }

    /**
     * Unlike reading, writing is not wrapped in try, so exceptions from serialization or writeText
     * reach the caller; the object passes through correct() before it is serialized.
     */
    fun saveAccounts(accounts: UserAccounts) {
        val json = moshi.adapter(UserAccounts::class.java).toJson(accounts.correct())
        val file = File(accountsFilePath)
        file.writeText(json)
    }

    fun deleteAccount(account: UserAccount) {
        saveAccounts(getAccounts().delete(account))
    }
}
