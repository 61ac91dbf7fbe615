/*
 * Builds a handler that deletes one quick phrase by its responseId and then dismisses the dialog.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.networking.responseClasses.QuickPhrase

/**
 * Dismissal happens only if deleteQuickPhrase invokes the callback it receives.
 */
@Suppress("OPT_IN_USAGE")
internal fun DisplayQuickPhraseRowDelete(
    deleteQuickPhrase: (responseId: Int, callback: () -> Unit) -> Unit,
    quickPhrase: QuickPhrase,
    dialogState: MsmDialogState,
): () -> Unit = {
    deleteQuickPhrase(quickPhrase.responseId, DisplayQuickPhraseRowDismissAfterDelete(dialogState))
}
