/*
 * Click handler for the settings entry, usable as a plain () -> Unit: closes the drawer, then
 * calls navigateToSettings.
 */
package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

internal class SettingsCardSettingsClick(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToSettings()
    }
}
