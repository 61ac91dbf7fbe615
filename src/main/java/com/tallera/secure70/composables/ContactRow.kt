/*
 * Shows one ListContact as a recipient row by passing its fields and the caller's selection state
 * to SelectableRecipientRow, which holds no state of its own here. Disabled notifications drive
 * both the availability dot and whether the away message is shown.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.networking.resultClasses.ListContact

/**
 * Callers must always give isLastItem, while isFirstItem defaults to false; checked and selectable
 * pass through unchanged.
 */
@Composable
fun ContactRow(
    startPadding: Dp = 0.dp,
    contact: ListContact,
    showContactDetails: (contactID: Int) -> Unit,
    contactImageController: ContactImageController,
    checked: Boolean,
    selectable: Boolean,
    toggleContactSelected: () -> Unit,
    elevation: Dp = 4.dp,
    isFirstItem: Boolean = false,
    isLastItem: Boolean
) {
    // One flag drives both outputs: disableNotifications=true gives available=false plus the
    // contact's awayMessage, while false gives available=true and a null awayMessage.
    SelectableRecipientRow(
        startPadding = startPadding,
        leadingIcon = { imageSize ->
            // The row supplies the size to draw the contact image at
            ContactPhotoOrLetter(
                modifier = Modifier
                    .padding(0.dp)
                    .clickable {
                        // Only the image opens details, using the contact's id; selection goes
                        // through toggleContactSelected.
                        showContactDetails(contact.contactId)
                    },
                size = imageSize,
                data = contact,
                contactImageController = contactImageController
            )
            AvailableIndicator(
                modifier = Modifier.align(Alignment.BottomEnd),
                size = 14.dp,
                available = !contact.disableNotifications
            )
        },
        name = contact.name,
        awayMessage = if (contact.disableNotifications) contact.awayMessage else null,
        checked = checked,
        selectable = selectable,
        toggleContactSelected = toggleContactSelected,
        elevation = elevation,
        isFirstItem = isFirstItem,
        isLastItem = isLastItem,
    )
}
