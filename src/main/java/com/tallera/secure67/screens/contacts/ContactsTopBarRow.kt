/*
 * Draws the trailing actions of the contacts top bar: a search button while search is closed and,
 * when the personal circle can be edited, a star button that opens a dropdown for adding the
 * selected contacts to the circle or removing them. The caller owns all state, and this row only
 * reports changes through setSearchOpen and setCircleDialogVisible, while circleDialogVisible
 * decides whether the menu shows. The add and remove callbacks each receive a lambda that hides
 * the menu, so the caller decides when the menu closes.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ContactsTopBarRow(
    searchOpen: Boolean,
    setSearchOpen: (Boolean) -> Unit,
    canEditPersonalCircle: Boolean,
    setCircleDialogVisible: (Boolean) -> Unit,
    contactsSelected: Boolean,
    circleDialogVisible: Boolean,
    addContactsToCircle: (() -> Unit) -> Unit,
    deleteContactsFromCircle: (() -> Unit) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!searchOpen) {
            // Keying remember on setSearchOpen keeps the same click lambda across recompositions
            // until the setter itself changes.
            val searchClick = remember(setSearchOpen) { { setSearchOpen(true) } }
            IconButton(onClick = searchClick) {
                Icon(Icons.Default.Search, null)
            }
        }

        if (canEditPersonalCircle) {
            val circleButtonClick = remember(setCircleDialogVisible) { { setCircleDialogVisible(true) } }
            // The circle menu button is only usable while contacts are selected
            IconButton(onClick = circleButtonClick, enabled = contactsSelected) {
                // StarIcon is handed the same selection flag that enables the button.
                StarIcon(contactsSelected)
            }
            val circleDismissClick = remember(setCircleDialogVisible) { { setCircleDialogVisible(false) } }
            DropdownMenu(
                circleDialogVisible,
                onDismissRequest = circleDismissClick
            ) {
                // The menu closes only if addContactsToCircle invokes the lambda it is given; if
                // it never does, the menu stays open.
                val addClick = remember(addContactsToCircle, setCircleDialogVisible) {
                    { addContactsToCircle { setCircleDialogVisible(false) } }
                }
                DropdownMenuItem(
                    onClick = addClick,
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .align(Alignment.CenterHorizontally)
                ) {
                    Text(Strings.contactsAddToPersonalCircle)
                }
                Divider()
                // Closes the menu once the contacts have been removed
                val deleteClick = remember(deleteContactsFromCircle, setCircleDialogVisible) {
                    { deleteContactsFromCircle { setCircleDialogVisible(false) } }
                }
                DropdownMenuItem(
                    onClick = deleteClick,
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .align(Alignment.CenterHorizontally)
                ) {
                    Text(Strings.contactsDeleteFromPersonalCircle)
                }
            }
        }
        // With search open and no circle button, the row has no other children, so this spacer
        // alone gives it an 8 dp width.
        if (searchOpen && !canEditPersonalCircle) {
            Spacer(Modifier.width(8.dp))
        }
    }
}

/**
 * Fixed English labels for the two circle menu items, visible only inside this module.
 */
internal object Strings {
    const val contactsAddToPersonalCircle = "Add to Personal Circle"
    const val contactsDeleteFromPersonalCircle = "Remove from Personal Circle"
}
