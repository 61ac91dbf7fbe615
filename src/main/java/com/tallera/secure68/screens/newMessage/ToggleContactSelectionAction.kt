/*
 * A handler that takes a contact id and toggles whether the NewThreadViewModel marks that contact
 * as selected.
 */
package com.tallera.secure68.screens.newMessage

private class ToggleContactSelectionAction(private val viewModel: NewThreadViewModel) : (Int) -> Unit {
    override fun invoke(contactId: Int) {
        viewModel.toggleContactIdSelected(contactId)
    }

}
