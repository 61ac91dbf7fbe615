/*
 * Saves the current on-screen order of the quick phrases through the settings handler and then
 * leaves the screen.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.secure67.networking.responseClasses.QuickPhrase
import com.tallera.secure67.screens.settings.SettingsViewModel

internal class ReorderQuickPhrasesAction(
    private val updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings,
    private val quickPhrases: List<QuickPhrase>,
    private val navigateBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Sends the responseIds in list order; for example, phrases with ids 7, 3 and 5 send [7,
        // 3, 5].
        updateQuickPhraseSettings.reorderPersonalQuickPhrase(
            quickPhrases.map(QuickPhrase::responseId),
            ReorderPersonalQuickPhraseNoOp
        )
        // Navigation is called directly after the reorder call returns, not from its completion
        // callback.
        navigateBack()
    }
}
