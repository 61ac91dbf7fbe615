/*
 * Closes the drawer, then navigates to the contacts screen through the view model's actions.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

class PagesContactsAction(
    private val closeDrawer: () -> Unit,
    private val releaseViewModel: ReleaseViewModel
) : () -> Unit {

    override fun invoke() {
        closeDrawer()
        releaseViewModel.actions.navigateToContacts()
    }
}
