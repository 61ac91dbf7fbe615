/*
 * Defers a personal-circle toggle for one contact until invoked, then passes the stored flag to
 * the view model.
 */
package com.tallera.secure70.screens.contactDetails

import com.tallera.secure70.networking.resultClasses.ListContact

class ToggleInPersonalCircleAction(private val viewModel: ContactDetailsViewModel, private val inPersonalCircle: Boolean, private val contact: ListContact) :
    () -> Unit {
    override fun invoke() {
        viewModel.toggleInPersonalCircle(inPersonalCircle, contact)
    }
}
