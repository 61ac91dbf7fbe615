/*
 * Cancel handler for the logout dialog that only dismisses the view model's dialog state.
 */
package com.tallera.secure68.screens

import com.tallera.secure68.ReleaseViewModel

class LogoutCancelAction(private val releaseViewModel: ReleaseViewModel) : () -> Unit {

    override fun invoke() {
        releaseViewModel.dialogState.dismiss()
    }
}
