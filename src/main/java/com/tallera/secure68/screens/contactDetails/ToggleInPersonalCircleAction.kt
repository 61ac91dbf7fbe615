package com.tallera.secure68.screens.contactDetails

import com.tallera.secure68.networking.responseClasses.MsmContact

/**
 * Toggles whether [contact] is in the Personal Circle through the view model
 */
class ToggleInPersonalCircleAction(
    private val viewModel: ContactDetailsViewModel,
    private val inPersonalCircle: Boolean,
    private val contact: MsmContact
) : () -> Unit {
    /**
     * Passes the state captured when this action was built, not a fresh lookup.
     */
    override fun invoke() = viewModel.toggleInPersonalCircle(inPersonalCircle, contact)
}
