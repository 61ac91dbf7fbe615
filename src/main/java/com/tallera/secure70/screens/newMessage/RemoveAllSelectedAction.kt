/*
 * A no-argument callback that calls NewThreadViewModel.removeAllSelected each time it runs.
 */
package com.tallera.secure70.screens.newMessage

internal class RemoveAllSelectedAction(
    private val viewModel: NewThreadViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeAllSelected()
    }
}
