/*
 * Wraps the view model's toggleContactIdSelected as an (Int) -> Unit function value.
 */
package com.tallera.secure67.screens.newMessage

internal class ContactIdToggleRef(
    private val receiver: NewThreadViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        receiver.toggleContactIdSelected(id)
    }
}
