/*
 * Dismisses the given dialog when invoked. The row's delete callback passes it on as the delete's
 * completion step.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState

internal class DisplayQuickPhraseRowDismissAfterDelete(private val dialogState: MsmDialogState) :
    () -> Unit {
    override fun invoke() = dialogState.dismiss()
}
