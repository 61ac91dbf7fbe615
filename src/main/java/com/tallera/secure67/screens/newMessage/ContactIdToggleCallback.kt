/*
 * Wraps the view model's toggleContactIdSelected as an (Int) -> Unit function value.
 */
package com.tallera.secure67.screens.newMessage

private class ContactIdToggleCallback(
    private val receiver: NewThreadViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        receiver.toggleContactIdSelected(id)
    }
}
