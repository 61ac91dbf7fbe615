package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Phone dialer click action.
 *
 * Responsibility: closes the drawer and triggers navigation to the Phone Dialer screen.
 */
class NavigateToPhoneDialerAction(
        private val closeDrawer: () -> Unit,
        private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToPhoneDialer()
    }
}
