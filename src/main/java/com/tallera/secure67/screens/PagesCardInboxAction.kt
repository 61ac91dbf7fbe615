/*
 * Drawer action that closes the drawer first, then asks the view model's actions to open the
 * inbox.
 */
package com.tallera.secure67.screens

import com.tallera.secure67.ReleaseViewModel

class PagesCardInboxAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer.invoke()
        releaseViewModel.actions.navigateToInbox()
    }

}
