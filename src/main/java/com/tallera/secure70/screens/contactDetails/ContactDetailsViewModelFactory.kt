/*
 * Creates ContactDetailsViewModel instances for ViewModelProvider from constructor-held
 * dependencies.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo

import kotlinx.coroutines.flow.MutableStateFlow

class ContactDetailsViewModelFactory(
    private val recipientsRepo: RecipientsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val loginResult: MutableStateFlow<LoginResult>
) : ViewModelProvider.Factory {
    /**
     * modelClass is never consulted, so every request yields a ContactDetailsViewModel. The cast
     * to T is unchecked because of type erasure.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ContactDetailsViewModel(
            recipientsRepo,
            contactImageRepo,
            loginResult
        ) as T
    }
}
