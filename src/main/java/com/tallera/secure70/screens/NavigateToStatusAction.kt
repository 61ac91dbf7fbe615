package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Status click action.
 *
 * Responsibility: closes the drawer and navigates to the Status web page.
 */
class NavigateToStatusAction(
        private val closeDrawer: () -> Unit,
        private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToTalleraWeb(releaseViewModel.statusUrl, "Status", null)
    }
}
