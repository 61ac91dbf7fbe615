/*
 * Callback that closes the given dialog by calling dismiss on its state when invoked.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState

internal class DismissDialogAction(
    private val dialogState: MsmDialogState
) : () -> Unit {
    override fun invoke() {
        dialogState.dismiss()
    }
}
