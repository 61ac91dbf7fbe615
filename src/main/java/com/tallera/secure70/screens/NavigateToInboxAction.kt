package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Inbox click action.
 *
 * Responsibility: closes the drawer and triggers navigation to the Inbox screen.
 */
class NavigateToInboxAction(
        private val closeDrawer: () -> Unit,
        private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToInbox()
    }
}
