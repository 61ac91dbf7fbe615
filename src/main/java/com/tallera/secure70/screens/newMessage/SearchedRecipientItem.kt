/*
 * Renders one row of the recipient search results in a lazy list. The recipient at index is drawn
 * by RecipientRow, together with its selection state, its user-contact flag and a
 * ToggleRecipientAction built from the selected list and that recipient. Both details callbacks
 * are passed through unchanged.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure70.composables.RecipientRow
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList

class SearchedRecipientItem(
    private val items: List<Recipient>,
    private val showContactDetails: (Int) -> Unit,
    private val showRoleDetails: (Int) -> Unit,
    private val contactImageController: ContactImageController,
    private val selectedRecipientsList: SelectedRecipientsList,
    private val userContactId: Int,
    private val searchedRecipients: List<Recipient>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int)
    {
        // The recipient comes from items, but the last-row test measures searchedRecipients, so
        // the two lists must line up.
        val recipient = items[index]
        // Selection and the user-contact flag are recomputed on each pass. Only the last index of
        // searchedRecipients gets the last-row flag.
        RecipientRow(
            recipient,
            showContactDetails,
            showRoleDetails,
            contactImageController,
            selectedRecipientsList.containsRecipient(recipient),
            recipient.isUserContact(userContactId),
            ToggleRecipientAction(selectedRecipientsList, recipient),
            false,
            index == searchedRecipients.lastIndex
        )
        // This 1 dp spacer follows every row, including the last.
        Spacer(Modifier.height(1.dp))
    }
}
