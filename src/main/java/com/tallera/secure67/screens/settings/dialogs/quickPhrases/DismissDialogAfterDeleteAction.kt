/*
 * Completion callback built by DeleteQuickPhraseAction that dismisses the dialog once the delete
 * function calls it.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState

internal class DismissDialogAfterDeleteAction(
    private val dialogState: MsmDialogState
) : () -> Unit {
    override fun invoke() {
        dialogState.dismiss()
    }
}
