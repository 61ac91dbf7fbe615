/*
 * An (Int) -> Unit callback that forwards each contact id it receives to
 * NewThreadViewModel.toggleContactIdSelected.
 */
package com.tallera.secure70.screens.newMessage

internal class ContactIdToggle(
    private val viewModel: NewThreadViewModel,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        viewModel.toggleContactIdSelected(id)
    }
}
