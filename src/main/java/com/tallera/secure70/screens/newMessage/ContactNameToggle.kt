/*
 * A (String) -> Unit callback that forwards each contact name it receives to
 * NewThreadViewModel.toggleContactNameSelected.
 */
package com.tallera.secure70.screens.newMessage

internal class ContactNameToggle(
    private val viewModel: NewThreadViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.toggleContactNameSelected(name)
    }
}
