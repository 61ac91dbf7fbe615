/*
 * Saves the phrase order and then navigates back. ResponseIds are sent in list order, so phrases
 * with ids 7, 3 and 9 send [7, 3, 9].
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.secure70.networking.resultClasses.QuickPhrase
import com.tallera.secure70.screens.settings.SettingsViewModel

internal class EditQuickPhrasesReorder(
    private val updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings,
    private val quickPhrases: List<QuickPhrase>,
    private val navigateBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        updateQuickPhraseSettings.reorderPersonalQuickPhrase(
            quickPhrases.map {
                it.responseId
            },
            EditQuickPhrasesEmptyCallback
        )
        // This runs once the reorder call returns, whatever its completion callback does; that
        // callback does nothing.
        navigateBack()
    }
}
