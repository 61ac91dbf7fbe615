/*
 * When invoked, calls removeAllSelected on the view model it holds.
 */
package com.tallera.secure68.screens.newMessage

private class RemoveAllSelectedReference(
    private val receiver: NewThreadViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.removeAllSelected()
    }
}
