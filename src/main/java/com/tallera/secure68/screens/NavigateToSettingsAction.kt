/*
 * Bundles closing the drawer and calling navigateToSettings on the view model's actions into one
 * no-argument callback.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

internal class NavigateToSettingsAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel,
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToSettings()
    }
}
