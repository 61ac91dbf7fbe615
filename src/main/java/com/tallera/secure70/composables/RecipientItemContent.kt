/*
 * Renders the recipient at a given index as a selectable row. Its checked state comes from the
 * shared selected-recipients list, which the row's toggle updates, and a flag marks the user's own
 * contact. The index reads items but is compared with the last index of circleRecipients, so both
 * lists must share indexing for the last-row flag and spacer to match.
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

class RecipientItemContent(
    private val items: MutableList<Recipient>,
    private val showContactDetails: (Int) -> Unit,
    private val showRoleDetails: (Int) -> Unit,
    private val contactImageController: ContactImageController,
    private val selectedRecipients: SelectedRecipientsList,
    private val userContactId: Int,
    private val circleRecipients: MutableList<Recipient>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val recipient = items[index]
        val selected = selectedRecipients.containsRecipient(recipient)
        val userContact = recipient.isUserContact(userContactId)
        val last = index == circleRecipients.lastIndex

        RecipientRow(
            recipient = recipient,
            showContactDetails = showContactDetails,
            showRoleDetails = showRoleDetails,
            contactImageController = contactImageController,
            checked = selected,
            isUserContact = userContact,
            toggleContactSelected = { selectedRecipients.toggleRecipientSelected(recipient) },
            isLastItem = last,
        )
        // Every row except the last one in circleRecipients gets a 1 dp gap below it. For example,
        // with 3 recipients, indexes 0 and 1 get the gap and index 2 does not.
        if (circleRecipients.lastIndex != index) Spacer(Modifier.height(1.dp))
    }
}
