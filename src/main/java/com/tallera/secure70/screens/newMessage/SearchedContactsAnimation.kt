/*
 * Supplies content for an AnimatedVisibility scope. It renders SearchedContactsList from the
 * captured search results and detail callbacks, together with data read from the view model.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.tallera.secure70.models.Recipient

private class SearchedContactsAnimation(
    private val newThreadViewModel: NewThreadViewModel,
    private val searchedRecipients: List<Recipient>,
    private val showContactDetails: (Int) -> Unit,
    private val showRoleDetails: (Int) -> Unit,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The view model's selectedRecipients and userContactId are read each time Content
        // composes, and the view model itself is also passed to the list as an argument.
        SearchedContactsList(
            newThreadViewModel.selectedRecipients,
            searchedRecipients,
            showContactDetails,
            showRoleDetails,
            newThreadViewModel,
            newThreadViewModel.userContactId,
        )
    }
}
