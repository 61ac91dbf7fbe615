/*
 * Closes the drawer, then opens the on-call web screen at the view model's onCallUrl.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

class PagesOncallAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {

    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToOncallWeb(releaseViewModel.onCallUrl)
    }
}
