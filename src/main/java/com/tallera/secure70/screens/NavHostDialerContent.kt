/*
 * Dialer destination: it marks the Dialer drawer row as selected, then shows DialerScreen with a
 * drawer-opening callback and the login result and intent timestamp setter from ReleaseViewModel.
 */
package com.tallera.secure70.screens

import androidx.compose.runtime.Composable

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.dialer.DialerScreen
import com.tallera.simpleComposeNavigation.SimpleNavRoute

internal class NavHostDialerContent(
    private val setDrawerSelectedRow: @Composable (SimpleNavRoute<*>) -> Unit,
    private val openDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) {
    @Composable
    operator fun invoke(it: Unit) {
        setDrawerSelectedRow(MainScreens.Dialer)
        DialerScreen({ openDrawer() }, releaseViewModel.loginResult, releaseViewModel.setIntentTimestamp)
    }
}
