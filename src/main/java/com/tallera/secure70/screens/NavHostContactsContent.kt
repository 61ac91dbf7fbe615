/*
 * Contacts destination: on each composition it marks the Contacts drawer row as selected, then
 * shows ContactsNavigationRoot with the shared ReleaseViewModel and a callback that opens the
 * drawer.
 */
package com.tallera.secure70.screens

import androidx.compose.runtime.Composable

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.contacts.ContactsNavigationRoot
import com.tallera.simpleComposeNavigation.SimpleNavRoute

internal class NavHostContactsContent(
    private val setDrawerSelectedRow: @Composable (SimpleNavRoute<*>) -> Unit,
    private val releaseViewModel: ReleaseViewModel,
    private val openDrawer: () -> Unit
) {
    @Composable
    operator fun invoke(it: Unit) {
        setDrawerSelectedRow(MainScreens.Contacts)
        ContactsNavigationRoot(releaseViewModel) { openDrawer() }
    }
}
