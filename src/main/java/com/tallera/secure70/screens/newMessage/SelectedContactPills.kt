package com.tallera.secure70.screens.newMessage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.tallera.secure70.models.SelectedContactWithName

/**
 * Draws one pill per selected entry, each wired to the toggle callback for its kind.
 */
internal class SelectedContactPills(
    private val contacts: List<SelectedContactWithName>,
    private val toggleContactIdSelected: (Int) -> Unit,
    private val toggleContactNameSelected: (String) -> Unit,
    private val toggleRoleSelected: (Int) -> Unit,
) {
    @Composable
    operator fun invoke()
    {
        for(element in contacts)
        {
            when (element) {
                // Keying each pill by kind and id keeps its remembered lambda with it when the list
                // reorders. The prefix stops a contact id and a role id with the same number from
                // sharing a key, as in "contact5" versus "role5".
                is SelectedContactWithName.ByContactId -> key("contact${element.contactId}") {
                    // The click lambda is rebuilt only when the callback or the entry changes.
                    val onClick = remember(toggleContactIdSelected, element) { ToggleContactIdLambda(toggleContactIdSelected, element) }
                    ContactPill(onClick, element.name)
                }
                // Name entries are keyed by the name text itself.
                is SelectedContactWithName.ByName -> key("name${element.name}") {
                    val onClick = remember(toggleContactNameSelected, element) { ToggleContactNameLambda(toggleContactNameSelected, element) }
                    ContactPill(onClick, element.name)
                }
                // Role entries are keyed by roleId, while the pill shows roleName.
                is SelectedContactWithName.ByRole -> key("role${element.role.roleId}") {
                    val onClick = remember(toggleRoleSelected, element) { ToggleRoleLambda(toggleRoleSelected, element) }
                    ContactPill(onClick, element.role.roleName)
                }
            }
        }
    }
}
