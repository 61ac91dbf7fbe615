/*
 * Builds the trailing action row of the contacts top bar from plain values and setter callbacks
 * supplied by the caller, and holds no state of its own. Opening search and showing the circle
 * menu only call those setters, so the caller must build a new instance with updated flags for a
 * change to appear. The add and remove menu items pass a closing callback to the caller's action,
 * which decides when the menu closes.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Handles the right-hand icons of the contacts screen's top bar.
 *
 * Shows the search icon when search is closed and, when the current user can edit the personal
 * circle, the circle-edit icon button with its add / delete contacts drop-down menu.
 */
internal class TopBarActions(
    private val searchOpen: Boolean,
    private val setSearchOpen: (Boolean) -> Unit,
    private val canEditPersonalCircle: Boolean,
    private val setCircleDialogVisible: (Boolean) -> Unit,
    private val contactsSelected: Boolean,
    private val circleDialogVisible: Boolean,
    private val addContactsToCircle: (Function0<Unit>) -> Unit,
    private val deleteContactsFromCircle: (Function0<Unit>) -> Unit
) {
    /**
     * As an operator invoke, an instance is called like a composable function, for example
     * TopBarActions(...)().
     */
    @Composable
    operator fun invoke() {
        Row(
            Modifier.fillMaxHeight(),
            Arrangement.End,
            Alignment.CenterVertically
        ) {
            // While search is open this icon is hidden, and tapping it only asks the caller to set
            // searchOpen to true.
            if (!searchOpen) {
                IconButton(onClick = { setSearchOpen(true) }) {
                    Icon(Icons.Default.Search, "Search contacts")
                }
            }
            if (canEditPersonalCircle) {
                // The button is disabled when contactsSelected is false, so the menu cannot be
                // opened from it without a selection.
                IconButton(onClick = { setCircleDialogVisible(true) }, enabled = contactsSelected) {
                    ContactsSelectedIcon(contactsSelected)
                }

                // Visibility depends only on circleDialogVisible, and tapping outside clears it
                // through the setter.
                DropdownMenu(
                    circleDialogVisible,
                    onDismissRequest = { setCircleDialogVisible(false) },
                ) {
                    DropdownMenuItem(
                        onClick = {
                            addContactsToCircle {
                                // The menu closes only when addContactsToCircle runs this
                                // callback, and stays open if it never does.
                                setCircleDialogVisible(false)
                            }
                        },
                        modifier = Modifier
                            .padding(bottom = 8.dp)
                            .align(Alignment.CenterHorizontally)
                    ) {
                        Text("Add to personal circle")
                    }
                    Divider()
                    DropdownMenuItem(
                        onClick = {
                            deleteContactsFromCircle {
                                // Closing here likewise waits for deleteContactsFromCircle to run
                                // the callback.
                                setCircleDialogVisible(false)
                            }
                        },
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .align(Alignment.CenterHorizontally)
                    ) {
                        Text("Remove from personal circle")
                    }
                }
            }
            // With search open and no circle controls, the row would have no children, so an 8 dp
            // gap takes their place.
            if (searchOpen && !canEditPersonalCircle) {
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}
