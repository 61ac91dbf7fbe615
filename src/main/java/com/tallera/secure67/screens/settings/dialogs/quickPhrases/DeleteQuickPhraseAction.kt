/*
 * Callback that deletes one quick phrase through the injected delete function, identifying it by
 * its responseId.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.networking.responseClasses.QuickPhrase

internal class DeleteQuickPhraseAction(
    private val deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    private val quickPhrase: QuickPhrase,
    private val dialogState: MsmDialogState
) : () -> Unit {
    override fun invoke() {
        // The dialog is not dismissed here; its dismissal is handed to the delete function as the
        // completion callback.
        deleteQuickPhrase(quickPhrase.responseId, DismissDialogAfterDeleteAction(dialogState))
    }
}
