/*
 * Wraps the view model's removeAllSelected as a zero-argument function.
 */
package com.tallera.secure67.screens.newMessage

internal class RemoveAllSelectedRef(
    private val receiver: NewThreadViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.removeAllSelected()
    }
}
