/*
 * Shows the searched contacts by handing both lists and the details callback to
 * SearchedContactsList, adding the view model's setImage and userContactId.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.tallera.secure67.models.SelectedContact
import com.tallera.secure67.networking.responseClasses.MsmContact

@Composable
internal fun AnimatedVisibilityScope.NewMessageSearchedContacts(
    selectedContacts: List<SelectedContact>,
    searchedContacts: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    newThreadViewModel: NewThreadViewModel
) {
    // ContactIdToggleRef sends each toggled id back to this view model's toggleContactIdSelected.
    SearchedContactsList(
        selectedContacts,
        searchedContacts,
        showContactDetails,
        newThreadViewModel.setImage,
        newThreadViewModel.userContactId,
        ContactIdToggleRef(newThreadViewModel)
    )
}
