package com.tallera.secure68.screens.contactDetails

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * A view model to hold data relevant to ContactDetailsDialog
 *
 * @property contactsRepo An object to manage the contacts
 * @property loginResult A mutable state flow containing logged in user data
 */
class ContactDetailsViewModel(
    val contactsRepo: ContactsRepo,
    val contactImageRepo: ContactImageRepo,
    val loginResult: MutableStateFlow<LoginResult>
) : ViewModel() {
    /**
     * One dialog state per view model, handed to the repo whenever Personal Circle is toggled.
     */
    val dialogState: MsmDialogState = MsmDialogState()

    /**
     * A function to mediate between ContactDetailsDialog and [ContactImageRepo]
     *
     * @param hasImage A boolean value indicating if the contact has a contact image
     * @param contactId An integer containing the contact ID
     * @param pictureVersion An integer containing the version of the contact image
     * @param setImage A lambda expression telling how to set the image
     */
    val setImage = { hasImage: Boolean, contactId: Int, pictureVersion: Int, setImage: (Bitmap?) -> Unit ->
        viewModelScope.launch {
            // Runs in viewModelScope, so it is cancelled when the view model is cleared; the
            // returned Job lets callers cancel it earlier.
            contactImageRepo.setImage(hasImage, contactId, pictureVersion, setImage)
        }
    }

    /**
     * A function to check whether the current contact has been added to Personal Circle
     *
     * @param contactId An integer containing the contact ID
     * @return [Boolean] indicating whether this contact is added to Personal Circle
     */
    @Composable
    fun inPersonalCircle(contactId: Int): Boolean {
        // @Composable means this can be called only from composition; the answer comes straight
        // from the repo.
        return contactsRepo.inPersonalCircle(contactId)
    }

    /**
     * A function to (dis)connect the stored contact to Personal Circle
     *
     * @param inPersonalCircle A boolean value indicating the in-Personal Circle state of the stored contact
     * @param contact The [MsmContact] to toggle
     */
    fun toggleInPersonalCircle(inPersonalCircle: Boolean, contact: MsmContact) {
        // Hands dialogState to the repo; this view model keeps no other record of the toggle.
        contactsRepo.toggleInPersonalCircle(inPersonalCircle, contact, dialogState)
    }
}
