/*
 * Shows a dialog for one role, with an icon, the role name, a personal-circle toggle and the
 * role's contacts. Contact ids are fetched through controller.getContactsForRole and held in local
 * state. Until they arrive the list area stays blank, and an empty result shows a message instead.
 * Each row reads its contact, its checked state and the user's own contact id from the controller,
 * and selection toggles go to controller.selectedRecipients.
 */
package com.tallera.secure70.screens.roleDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tallera.common.composables.MsmGenericDialogContent
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.composables.ContactRow
import com.tallera.secure70.composables.RoleIcon
import com.tallera.secure70.screens.contactDetails.PersonalCircleRow

@Composable
fun RoleDetailsDialog(
    roleIdState: Int?,
    hideRoleDetails: () -> Unit,
    controller: RoleDetailsController,
    showContactDetails: (Int) -> Unit
) {
    // A null roleIdState composes nothing, so hiding the dialog is done by the caller setting the
    // id back to null.
    roleIdState?.let { id ->
        var contactIdsList: List<Int>? by remember { mutableStateOf(null) }
        // Keyed on Unit, so the fetch runs once when this branch enters composition and does not
        // rerun while it stays composed, even if id changes.
        LaunchedEffect(Unit) {
            controller.getContactsForRole(id) {
                // Writing the state from the callback recomposes the dialog and replaces the blank
                // list area with rows or the empty message.
                contactIdsList = it
            }
        }
        // Turning off the platform default width lets fillMaxWidth(.8f) below set the dialog to
        // 80% of the window width.
        Dialog(
            onDismissRequest = hideRoleDetails,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            val dialogState = MsmDialogState()
            dialogState.DialogDisplay()
            MsmGenericDialogContent(
                modifier = Modifier
                    .background(MaterialTheme.colors.lightGraySurface)
                    .fillMaxWidth(.8f)
            ) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp), contentAlignment = Alignment.Center) {
                    RoleIcon(size = 150.dp)
                }
                Text(
                    text = controller.getRoleName(id),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h4
                )
                val isInPc = controller.inPersonalCircle(id)
                PersonalCircleRow(
                    inPersonalCircle = isInPc,
                ) {
                    // The value read at composition is passed along with dialogState, so the
                    // controller gets the state the user saw when tapping.
                    controller.toggleInPersonalCircle(id, inPersonalCircle = isInPc, dialogState)
                }
                // Null means the fetch has not returned yet, and nothing is drawn below the row.
                contactIdsList?.let { ids ->
                    if (ids.isNotEmpty()) {
                        LazyColumn(modifier = Modifier.padding(4.dp)) {
                            // Index follows positions in ids, so isFirstItem and isLastItem are set by
                            // position even when findContact skips an id.
                            itemsIndexed(ids) { index, item ->
                                val contact = controller.findContact(item)
                                // Ids with no matching contact render nothing, leaving no row at
                                // their position.
                                contact?.let {
                                    // The user's own contact is shown but cannot be selected as a
                                    // recipient.
                                    ContactRow(
                                        contact = it,
                                        showContactDetails = showContactDetails,
                                        contactImageController = controller,
                                        checked = controller.selectedRecipients.containsContact(
                                            it
                                        ),
                                        selectable = it.contactId != controller.userContactId,
                                        toggleContactSelected = {
                                            controller.selectedRecipients.toggleContactIdSelected(
                                                it.contactId
                                            )
                                        },
                                        isFirstItem = index == 0,
                                        isLastItem = index == ids.lastIndex
                                    )
                                }
                            }
                        }
                    } else {
                        // Only reached after the fetch returns an empty list.
                        Text(text = "No contacts for role", modifier = Modifier.padding(8.dp))
                    }
                }
            }
        }
    }
}
