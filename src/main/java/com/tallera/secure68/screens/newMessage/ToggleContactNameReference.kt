/*
 * When invoked, passes a contact name to the view model's toggleContactNameSelected.
 */
package com.tallera.secure68.screens.newMessage

private class ToggleContactNameReference(
    private val receiver: NewThreadViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        receiver.toggleContactNameSelected(name)
    }
}
