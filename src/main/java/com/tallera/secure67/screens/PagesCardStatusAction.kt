/*
 * Drawer action that closes the drawer first, then opens the in-app web screen at statusUrl, with
 * the label "Status" and null post data.
 */
package com.tallera.secure67.screens

import com.tallera.secure67.ReleaseViewModel

class PagesCardStatusAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {
    override fun invoke() {
        closeDrawer.invoke()
        releaseViewModel.actions.navigateToTalleraWeb(releaseViewModel.statusUrl, "Status", null)
    }


}
