/*
 * Click handler for the help entry: closes the drawer, then calls the view model's navigateToHelp
 * action.
 */
package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

internal class SettingsCardHelpClick(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToHelp()
    }
}
