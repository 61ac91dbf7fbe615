/*
 * Binds a contact and the circle flag captured at creation, so each invocation asks the view model
 * to toggle that contact's personal-circle membership.
 */
package com.tallera.secure67.screens.contactDetails

import com.tallera.secure67.networking.responseClasses.MsmContact

internal class ToggleCircleAction(
    private val viewModel: ContactDetailsViewModel,
    private val inPersonalCircle: Boolean,
    private val contact: MsmContact,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleInPersonalCircle(inPersonalCircle, contact)
    }
}
