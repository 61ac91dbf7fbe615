/*
 * Confirm handler for the logout dialog that hands off entirely to the view model's logout.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

class LogoutConfirmAction(private val releaseViewModel: ReleaseViewModel) : () -> Unit {

    override fun invoke() {
        releaseViewModel.logout()
    }
}
