/*
 * Renders one lazy-list entry: the item at the given index is cast to Recipient, and its checked
 * state and user-contact flag are read from the shared SelectedRecipientsList and userContactId.
 * All of this is passed to RecipientRow, whose toggle callback writes back into that same
 * selection list.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList

// Row content for one searched recipient, followed by a 1dp spacer.
class IndexedItemContent(
    private val items: List<*>,
    private val showContactDetails: (contactId: Int) -> Unit,
    private val showRoleDetails: (roleId: Int) -> Unit,
    private val contactImageController: ContactImageController,
    private val selectedRecipients: SelectedRecipientsList,
    private val userContactId: Int,
    private val searchedRecipients: List<*>
) {

    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the item at index is not a Recipient, and index
        // must lie within items.
        val recipients = items[index] as Recipient
        val contactChecked = selectedRecipients.containsRecipient(recipients)
        val isUserContact = recipients.isUserContact(userContactId)

        // The last-item flag follows searchedRecipients rather than items; with five searched
        // recipients, only index 4 is marked last, whatever the length of items.
        RecipientRow(
            recipient = recipients,
            showContactDetails = showContactDetails,
            showRoleDetails = showRoleDetails,
            contactImageController = contactImageController,
            checked = contactChecked,
            isUserContact = isUserContact,
            toggleContactSelected = { selectedRecipients.toggleRecipientSelected(recipients) },
            isFirstItem = index == 0,
            isLastItem = index == searchedRecipients.lastIndex
        )
        Spacer(Modifier.height(1.dp))
    }
}
