/*
 * Turns a dialog state into a no-argument callback that dismisses that dialog.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState

private class DisplayQuickPhraseRowDismiss(private val dialogState: MsmDialogState) : () -> Unit {
    override fun invoke() = dialogState.dismiss()
}
