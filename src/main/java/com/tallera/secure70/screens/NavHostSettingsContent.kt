/*
 * Shows the settings screen inside the navigation host and passes the release view model to the
 * settings root.
 */
package com.tallera.secure70.screens

import androidx.compose.runtime.Composable
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.settings.SettingsRoot
import com.tallera.simpleComposeNavigation.SimpleNavRoute

@Composable
fun NavHostSettingsContent(
    it: Unit,
    setDrawerSelectedRow: @Composable (newRow: SimpleNavRoute<*>) -> Unit,
    releaseViewModel: ReleaseViewModel,
) {
    // Runs each time this body composes, so the drawer highlights the settings row while this
    // screen is shown.
    setDrawerSelectedRow(MainScreens.Settings)
    SettingsRoot(releaseViewModel = releaseViewModel)
}
