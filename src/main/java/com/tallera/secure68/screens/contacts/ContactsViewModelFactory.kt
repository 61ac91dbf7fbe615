/*
 * Supplies ContactsViewModel instances to the lifecycle ViewModelProvider, passing along the
 * account, both repositories and the login-result flow it was built with.
 */
package com.tallera.secure68.screens.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.Account
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("UNCHECKED_CAST")
class ContactsViewModelFactory(
    private val account: Account,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val loginResult: MutableStateFlow<LoginResult>,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and builds a new ContactsViewModel on each call. The cast to T is
     * unchecked, which is why the warning is suppressed.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ContactsViewModel(account, contactsRepo, contactImageRepo, loginResult) as T
    }
}
