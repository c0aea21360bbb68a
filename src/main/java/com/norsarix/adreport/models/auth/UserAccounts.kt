/*
 * Keeps the list of signed-in accounts and the id of the current one, matching entries by id. add
 * replaces an entry with the same id in place, or appends one. correct drops entries without an id
 * and clears a current id that no longer matches. delete moves the current id to the first
 * remaining account.
 */
package com.norsarix.adreport.models.auth

class UserAccounts(
    var currentAccountId: String? = null,
    var accounts: MutableList<UserAccount> = mutableListOf()
) {
    fun getById(id: String): UserAccount? {
        return accounts.find { it.id == id }
    }
    fun current(): UserAccount? {
        // Falls back to the first account when no account has currentAccountId, and returns null
        // only for an empty list.
        return accounts.find { it.id == currentAccountId } ?: accounts.firstOrNull()
    }
    fun add(account: UserAccount): UserAccounts {
        val index = accounts.indexOfFirst { it.id == account.id }
        if (index >= 0) {
            accounts[index] = account
        } else {
            accounts.add(account)
        }
        return this
    }
    fun correct(): UserAccounts {
        this.accounts = this.accounts.filterNot { it.id.isNullOrBlank() }.toMutableList()

        if (!this.accounts.map { it.id }.contains(currentAccountId)) {
            currentAccountId = null
        }

        return this
    }

    fun delete(account: UserAccount): UserAccounts {
        accounts.removeAll { it.id == account.id }
        if (currentAccountId == account.id) {
            currentAccountId = accounts.firstOrNull()?.id
        }
        return this
    }
}
