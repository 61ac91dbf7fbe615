/*
 * Click action bound to one contact; invoking it sends that contact's contactId to the selection
 * toggle callback.
 */
package com.tallera.secure67.screens.newMessage

import com.tallera.secure67.networking.responseClasses.MsmContact

private class ContactIdSelectAction(
    private val toggleContactIdSelected: (Int) -> Unit,
    private val contact: MsmContact
) : () -> Unit {
    override fun invoke() {
        toggleContactIdSelected(contact.contactId)
    }
}
