package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Logout confirm action.
 * Responsibility: executes the actual logout in the ViewModel.
 */
class LogoutConfirmAction(private val releaseViewModel: ReleaseViewModel) : () -> Unit {
    override fun invoke() {
        releaseViewModel.logout()
    }
}
