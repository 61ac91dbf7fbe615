/*
 * Binds one contact's id to the shared selection toggle, as a no-argument click handler.
 */
package com.tallera.secure68.screens.contacts

import com.tallera.secure68.networking.responseClasses.MsmContact

internal class SearchContactToggle(
    private val toggleContactSelected: (Int) -> Unit,
    private val contact: MsmContact
) : () -> Unit {
    override fun invoke() = toggleContactSelected(contact.contactId)
}
