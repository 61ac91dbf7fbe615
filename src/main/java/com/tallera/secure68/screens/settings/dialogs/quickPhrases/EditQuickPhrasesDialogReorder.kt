/*
 * Builds a handler that sends the phrases' responseIds in list order for reordering, then
 * navigates back.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.secure68.networking.responseClasses.QuickPhrase
import com.tallera.secure68.screens.settings.SettingsViewModel

/**
 * navigateBack does not wait for the no-op callback; phrases with ids 7 then 3 send [7, 3].
 */
@Suppress("OPT_IN_USAGE")
internal fun EditQuickPhrasesDialogReorder(
    updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings,
    quickPhrases: List<QuickPhrase>,
    navigateBack: () -> Unit,
): () -> Unit = {
    updateQuickPhraseSettings.reorderPersonalQuickPhrase(
        quickPhrases.map(QuickPhrase::responseId),
        EditQuickPhrasesDialogNoOp,
    )
    navigateBack()
}
