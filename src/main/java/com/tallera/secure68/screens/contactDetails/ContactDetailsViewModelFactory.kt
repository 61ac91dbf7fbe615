package com.tallera.secure68.screens.contactDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A factory class to initialize a ContactDetailsViewModel object
 *
 * @property contactsRepo An object to manage the contacts
 * @property loginResult A state flow object containing data relevant to currently logged in user
 */
class ContactDetailsViewModelFactory(
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val loginResult: MutableStateFlow<LoginResult>
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is ignored, so request only ContactDetailsViewModel here: the unchecked cast lets
     * a mismatched type fail later, where the result is used. Every instance shares the same repos
     * and login flow.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ContactDetailsViewModel(
            contactsRepo,
            contactImageRepo,
            loginResult
        ) as T
}
