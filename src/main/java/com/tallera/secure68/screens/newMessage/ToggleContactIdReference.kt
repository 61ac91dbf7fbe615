/*
 * When invoked, passes a contact id to the view model's toggleContactIdSelected.
 */
package com.tallera.secure68.screens.newMessage

internal class ToggleContactIdReference(
    private val receiver: NewThreadViewModel
) : (Int) -> Unit {
    override fun invoke(contactId: Int) {
        receiver.toggleContactIdSelected(contactId)
    }
}
