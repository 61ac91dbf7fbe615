/*
 * Binds one recipient to a selection list, so a click handler can toggle that recipient's
 * selection without passing arguments.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList

internal class ToggleRecipientAction(
    private val selectedRecipientsList: SelectedRecipientsList,
    private val recipient: Recipient,
) : () -> Unit {
    override fun invoke() {
        // The recipient is fixed at construction, so each recipient needs its own instance of this
        // action.
        selectedRecipientsList.toggleRecipientSelected(recipient)
    }
}
