/*
 * Closes the drawer, then opens the in-app web screen at the view model's statusUrl, titled
 * "Status", with null post data.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

class PagesStatusAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {

    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToTalleraWeb(releaseViewModel.statusUrl, "Status", null)
    }
}
