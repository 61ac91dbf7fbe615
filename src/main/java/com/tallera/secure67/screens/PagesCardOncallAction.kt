/*
 * Drawer action that closes the drawer first, then opens the on-call web screen at the view
 * model's onCallUrl.
 */
package com.tallera.secure67.screens

import com.tallera.secure67.ReleaseViewModel

class PagesCardOncallAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer.invoke()
        releaseViewModel.actions.navigateToOncallWeb(releaseViewModel.onCallUrl)
    }
}
