/*
 * Builds ContactDetailsViewModel with its two repositories and the shared login-result flow, none
 * of which the default no-argument construction could supply.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import kotlinx.coroutines.flow.MutableStateFlow

class ContactDetailsViewModelFactory(
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val loginResult: MutableStateFlow<LoginResult>,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always returns ContactDetailsViewModel, so the unchecked cast holds
     * only when that class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ContactDetailsViewModel(contactsRepo, contactImageRepo, loginResult) as T
    }
}
