/*
 * Sends contact-detail actions to two repositories. Image loads run in the view model's coroutine
 * scope. Personal-circle lookups and toggles go to the contacts repo, and toggles also hand it
 * this model's dialog state.
 */
package com.tallera.secure67.screens.contactDetails

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.MsmContact
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ContactDetailsViewModel(
    val contactsRepo: ContactsRepo,
    val contactImageRepo: ContactImageRepo,
    val loginResult: MutableStateFlow<LoginResult>,
) : ViewModel() {

    /**
     * Passed to every toggle call, so the contacts repo always works with this one instance for as
     * long as the view model lives.
     */
    val dialogState = MsmDialogState()

    /**
     * Launched in viewModelScope, so the load is cancelled when the view model is cleared. The
     * returned Job lets callers cancel it sooner.
     */
    val setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job = { hasPicture, contactId, pictureVersion, onImage ->
        viewModelScope.launch {
            contactImageRepo.setImage(hasPicture, contactId, pictureVersion, onImage)
        }
    }

    @Composable
    fun inPersonalCircle(contactId: Int): Boolean {
        return contactsRepo.inPersonalCircle(contactId)
    }

    fun toggleInPersonalCircle(inPersonalCircle: Boolean, contact: MsmContact) {
        contactsRepo.toggleInPersonalCircle(inPersonalCircle, contact, dialogState)
    }
}
