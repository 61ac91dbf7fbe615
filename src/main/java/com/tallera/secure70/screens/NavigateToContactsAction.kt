package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Contacts click action.
 *
 * Responsibility: closes the drawer and triggers navigation to the Contacts screen.
 */
class NavigateToContactsAction(
        private val closeDrawer: () -> Unit,
        private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToContacts()
    }
}
