/*
 * Roles destination: on each composition it marks the Roles drawer row as selected and shows
 * RolesRoot with the shared ReleaseViewModel and a lambda that opens the drawer.
 */
package com.tallera.secure70.screens

import androidx.compose.runtime.Composable

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.roles.RolesRoot
import com.tallera.simpleComposeNavigation.SimpleNavRoute

internal class NavHostRolesContent(
    private val setDrawerSelectedRow: @Composable (SimpleNavRoute<*>) -> Unit,
    private val releaseViewModel: ReleaseViewModel,
    private val openDrawer: () -> Unit
) {
    @Composable
    operator fun invoke(it: Unit) {
        setDrawerSelectedRow(MainScreens.Roles)
        RolesRoot(releaseViewModel, {
            openDrawer.invoke()
        })
    }
}
