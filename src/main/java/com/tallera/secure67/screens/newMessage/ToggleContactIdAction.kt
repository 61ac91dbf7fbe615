/*
 * Adapts the view model's toggleContactIdSelected into a callback that takes the contact id.
 */
package com.tallera.secure67.screens.newMessage

internal class ToggleContactIdAction(private val viewModel: NewThreadViewModel) : (Int) -> Unit {
    override fun invoke(i: Int) {
        viewModel.toggleContactIdSelected(i)
    }
}
