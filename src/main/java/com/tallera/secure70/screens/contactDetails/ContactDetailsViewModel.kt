/*
 * Screen state for a contact's details, backed by the injected repositories and login flow.
 * Personal-circle reads and toggles are delegated to RecipientsRepo, which is also handed this
 * model's dialog state.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo

import kotlinx.coroutines.flow.MutableStateFlow

class ContactDetailsViewModel(
    val recipientsRepo: RecipientsRepo,
    override val contactImageRepo: ContactImageRepo,
    val loginResult: MutableStateFlow<LoginResult>
) : ViewModel(), ContactImageController {

    /**
     * One dialog state per view model instance, passed to every toggle so the repository can
     * surface dialogs through it.
     */
    val dialogState = MsmDialogState()

    /**
     * Marked composable, so it may only be called from composition.
     */
    @Composable
    fun inPersonalCircle(contactId: Int): Boolean {
        return recipientsRepo.inPersonalCircle(contactId)
    }

    fun toggleInPersonalCircle(inPersonalCircle: Boolean, contact: ListContact) {
        // The unchecked cast throws ClassCastException when the contact is not a Recipient.
        recipientsRepo.toggleInPersonalCircle(inPersonalCircle, contact as Recipient, dialogState)
    }

    /**
     * Builds a factory that reuses the same repositories and login flow for each created instance.
     */
    companion object {
        fun factory(
            recipientsRepo: RecipientsRepo,
            contactImageRepo: ContactImageRepo,
            loginResult: MutableStateFlow<LoginResult>
        ): ViewModelProvider.Factory =
            ContactDetailsViewModelFactory(
                recipientsRepo,
                contactImageRepo,
                loginResult
            )
    }
}
