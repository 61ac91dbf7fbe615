/*
 * Chooses the row layout for a recipient by its concrete type: a ListContact goes to ContactRow
 * and a Role goes to RoleRow. Selection state, the toggle callback and the position flags are
 * forwarded unchanged.
 */
package com.tallera.secure70.composables

import androidx.compose.runtime.Composable

import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.Role

@Composable
fun RecipientRow(
    recipient: Recipient,
    showContactDetails: (Int) -> Unit,
    showRoleDetails: (Int) -> Unit,
    contactImageController: ContactImageController,
    checked: Boolean,
    isUserContact: Boolean,
    toggleContactSelected: () -> Unit,
    isFirstItem: Boolean = false,
    isLastItem: Boolean,
) {
    // The user's own contact is made non-selectable by passing selectable as false, while roles
    // get no such flag. A recipient of any other type renders nothing.
    when (recipient) {
        is ListContact -> ContactRow(
            contact = recipient,
            showContactDetails = showContactDetails,
            contactImageController = contactImageController,
            checked = checked,
            selectable = !isUserContact,
            toggleContactSelected = toggleContactSelected,
            isFirstItem = isFirstItem,
            isLastItem = isLastItem
        )

        is Role -> RoleRow(
            role = recipient,
            checked = checked,
            showRoleDetails = showRoleDetails,
            toggleContactSelected = toggleContactSelected,
            isFirstItem = isFirstItem,
            isLastItem = isLastItem
        )
    }
}
