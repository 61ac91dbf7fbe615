/*
 * Builds a role row on top of SelectableRecipientRow, with the role name as its only text, a role
 * icon leading, and selectable always set to true.
 */
package com.tallera.secure70.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.tallera.secure70.networking.resultClasses.Role

@Composable
fun RoleRow(
    role: Role,
    checked: Boolean,
    showRoleDetails: (Int) -> Unit,
    toggleContactSelected: () -> Unit,
    elevation: Dp = 4.dp,
    isFirstItem: Boolean = false,
    isLastItem: Boolean
) {
    val firstTextString = role.roleName
    val secondTextString = null
    val showCheckbox = true

    // The icon lambda's elevation parameter shadows the outer one, so the icon size is whatever
    // SelectableRecipientRow passes in; tapping the icon calls showRoleDetails with the roleId.
    SelectableRecipientRow(
        leadingIcon = { elevation: Dp ->
            RoleIcon(
                size = elevation,
                onClick = { showRoleDetails(role.roleId) })
        },
        name = firstTextString,
        awayMessage = secondTextString,
        checked = checked,
        selectable = showCheckbox,
        toggleContactSelected = toggleContactSelected,
        elevation = elevation,
        isFirstItem = isFirstItem,
        isLastItem = isLastItem
    )
}
