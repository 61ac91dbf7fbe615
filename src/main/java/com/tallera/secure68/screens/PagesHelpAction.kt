/*
 * Closes the drawer, then navigates to the help screen through the view model's actions.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

class PagesHelpAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {

    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToHelp()
    }
}
