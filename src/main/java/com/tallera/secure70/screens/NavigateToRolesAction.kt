package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Roles click action.
 *
 * Responsibility: closes the drawer and triggers navigation to the Roles screen.
 */
class NavigateToRolesAction(
        private val closeDrawer: () -> Unit,
        private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToRoles()
    }
}
