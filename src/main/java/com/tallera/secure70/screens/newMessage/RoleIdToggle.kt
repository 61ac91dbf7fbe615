/*
 * An (Int) -> Unit callback that sends each role id to
 * SelectedRecipientsList.toggleRoleIdSelected, acting on the list directly rather than through the
 * view model.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.SelectedRecipientsList

internal class RoleIdToggle(
    private val selectedRecipients: SelectedRecipientsList,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        selectedRecipients.toggleRoleIdSelected(id)
    }
}
