/*
 * Wraps the view model's toggleContactNameSelected as a (String) -> Unit function value.
 */
package com.tallera.secure67.screens.newMessage

internal class ContactNameToggleRef(
    private val receiver: NewThreadViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        receiver.toggleContactNameSelected(name)
    }
}
