/*
 * Drawer action that closes the drawer first, then calls appToAccounts on the view model's
 * actions.
 */
package com.tallera.secure67.screens

import com.tallera.secure67.ReleaseViewModel

class PagesCardAccountsAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer.invoke()
        releaseViewModel.actions.appToAccounts()
    }

}
