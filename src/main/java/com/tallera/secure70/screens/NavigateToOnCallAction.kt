package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * OnCall click action.
 *
 * Responsibility: closes the drawer and navigates to the OnCall web page.
 */
class NavigateToOnCallAction(
        private val closeDrawer: () -> Unit,
        private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToOnCallWeb(releaseViewModel.onCallUrl)
    }
}
