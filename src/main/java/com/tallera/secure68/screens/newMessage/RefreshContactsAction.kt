/*
 * A click handler that asks the given NewThreadViewModel to refresh its contacts.
 */
package com.tallera.secure68.screens.newMessage

private class RefreshContactsAction(private val viewModel: NewThreadViewModel): () -> Unit {
    override fun invoke() {
        viewModel.refreshContacts()
    }
}
