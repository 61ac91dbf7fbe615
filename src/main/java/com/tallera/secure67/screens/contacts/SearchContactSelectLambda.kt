/*
 * Binds one contact to a selection toggle, so each call toggles that contact's id.
 */
package com.tallera.secure67.screens.contacts

import com.tallera.secure67.networking.responseClasses.MsmContact

class SearchContactSelectLambda(
    private val toggleContactSelected: (Int) -> Unit,
    private val contact: MsmContact
) : () -> Unit {
    override fun invoke() {
        toggleContactSelected(contact.contactId)
    }
}
