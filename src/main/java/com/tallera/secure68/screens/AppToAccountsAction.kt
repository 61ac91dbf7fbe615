/*
 * Bundles two steps into one no-argument callback: close the drawer, then call appToAccounts on
 * the view model's actions.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

internal class AppToAccountsAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel,
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.appToAccounts()
    }
}
