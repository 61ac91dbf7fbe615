/*
 * Creates ContactsViewModel instances for ViewModelProvider, handing each one the account,
 * repositories and login-result flow captured when the factory was built, so every view model it
 * creates shares the same instances.
 */
package com.tallera.secure67.screens.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.models.Account
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo

import kotlinx.coroutines.flow.MutableStateFlow

class ContactsViewModelFactory(
    private val account: Account,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val loginResult: MutableStateFlow<LoginResult>
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is never inspected; a ContactsViewModel is always returned, cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ContactsViewModel(
            account,
            contactsRepo,
            contactImageRepo,
            loginResult
        ) as T
    }
}
