/*
 * A () -> Unit click handler that closes the drawer first and then navigates to settings through
 * the view model's actions.
 */
package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

@Suppress("FunctionName")
private class LoginInfoHeaderSettingsClick(
    val closeDrawer: () -> Unit,
    val releaseViewModel: ReleaseViewModel
) : () -> Unit {

    override operator fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToSettings()
    }

}
