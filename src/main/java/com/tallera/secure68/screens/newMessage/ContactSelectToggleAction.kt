/*
 * Binds one contact to the toggle callback, so invoking it flips selection for that contact's id.
 */
package com.tallera.secure68.screens.newMessage

import com.tallera.secure68.networking.responseClasses.MsmContact

private class ContactSelectToggleAction(
    private val toggleContactIdSelected: (Int) -> Unit,
    private val contact: MsmContact
) : () -> Unit {
    override fun invoke() {
        toggleContactIdSelected(contact.contactId)
    }
}
