package com.tallera.secure70.screens

import com.tallera.secure70.ReleaseViewModel

/**
 * Logout cancel action.
 * Responsibility: dismisses the logout confirmation dialog.
 */
class LogoutCancelAction(private val releaseViewModel: ReleaseViewModel): () -> Unit{
    override fun invoke() {
        releaseViewModel.dialogState.dismiss()
    }
}
