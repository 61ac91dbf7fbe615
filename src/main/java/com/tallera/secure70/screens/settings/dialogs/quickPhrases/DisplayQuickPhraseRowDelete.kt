/*
 * Binds one phrase into a no-argument delete callback. Invoking it passes the phrase's responseId
 * and a dialog-dismissing callback to the delete action, which decides when dismissal runs.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.networking.resultClasses.QuickPhrase

private class DisplayQuickPhraseRowDelete(
    private val deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    private val quickPhrase: QuickPhrase,
    private val dialogState: MsmDialogState
) : () -> Unit {
    override fun invoke() =
        deleteQuickPhrase(quickPhrase.responseId, DisplayQuickPhraseRowDismissAfterDelete(dialogState))
}
