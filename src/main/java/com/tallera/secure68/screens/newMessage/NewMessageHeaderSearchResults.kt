/*
 * Draws the searched contacts list as the content of an animated visibility block. It passes the
 * selected and searched contacts and the details callback straight through, and takes the image
 * setter and the user's contact id from the view model.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.tallera.secure68.models.SelectedContact
import com.tallera.secure68.networking.responseClasses.MsmContact

internal class NewMessageHeaderSearchResults(
    private val selectedContacts: List<SelectedContact>,
    private val searchedContacts: List<MsmContact>,
    private val showContactDetails: (Int) -> Unit,
    private val newThreadViewModel: NewThreadViewModel
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        SearchedContactsList(
            selectedContacts = selectedContacts,
            searchedContacts = searchedContacts,
            showContactDetails = showContactDetails,
            setImage = newThreadViewModel.setImage,
            userContactId = newThreadViewModel.userContactId,
            toggleContactIdSelected = ToggleContactIdReference(newThreadViewModel)
        )
    }
}
