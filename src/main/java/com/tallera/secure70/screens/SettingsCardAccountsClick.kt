/*
 * Click handler for the accounts entry: closes the drawer, then calls the view model's
 * appToAccounts action.
 */
package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

internal class SettingsCardAccountsClick(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.appToAccounts()
    }

}
