/*
 * Adapts refreshContacts on the held view model into a no-argument callback.
 */
package com.tallera.secure67.screens.newMessage

internal class RefreshContactsAction(private val viewModel: NewThreadViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshContacts()
    }
}
