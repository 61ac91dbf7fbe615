/*
 * Builds the lazy-list entries for a list of roles. Each role gets a header item. If the role is
 * expanded and its contact ids have loaded, it then gets a row per contact, or one empty-state
 * item if there are none, and then a divider. The class is itself a function of LazyListScope, so
 * an instance can be passed as a lazy column's content, and it reads expansion, contacts and
 * selection from the view model each time it runs.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure70.composables.ContactRow
import com.tallera.secure70.composables.THREAD_CIRCLE_SIZE
import com.tallera.secure70.models.RoleDropdown

internal class RolesListItemsContent(
    private val rolesList: List<RoleDropdown>,
    private val viewModel: RolesViewModel,
    private val showContactDetails: (Int) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        for (roleDropdown in rolesList) {
            // The key comes from the role id, so a header keeps its identity when sections above
            // it expand or collapse.
            lazyColumn.item(key = "roleDropdown.${roleDropdown.role.roleId}") {
                RoleHeader(roleDropdown, viewModel)
            }
            if (roleDropdown.getIsExpanded()) {
                val contacts = roleDropdown.contactIds.value
                // Contacts not loaded yet: nothing is shown for this role
                if (contacts != null) {
                    if (contacts.isNotEmpty()) {
                        // Keys pair the role id with the contact id, so a contact listed under two
                        // roles still gets distinct keys, which a lazy list requires.
                        lazyColumn.itemsIndexed(
                            items = contacts,
                            key = { _, contactId -> "contact.${roleDropdown.role.roleId}.${contactId}" },
                        ) { index, contactId ->
                            val contact = viewModel.findContact(contactId) ?: return@itemsIndexed
                            // The user's own contact is shown but can't be selected. With three
                            // contacts, only index 2 counts as the last item.
                            ContactRow(
                                contact = contact,
                                showContactDetails = showContactDetails,
                                contactImageController = viewModel,
                                checked = viewModel.selectedRecipients.containsContact(contact),
                                selectable = contact.contactId != viewModel.userContactId,
                                toggleContactSelected = { viewModel.toggleContactSelected(contact) },
                                startPadding = 0.dp,
                                isLastItem = index == contacts.lastIndex,
                            )
                            if (index == contacts.lastIndex) {
                                Spacer(Modifier.height(8.dp))
                            }
                        }
                    } else {
                        lazyColumn.item {
                            NoContactsItem()
                        }
                    }
                }
            }
            lazyColumn.item {
                Divider()
            }
        }
    }
}
