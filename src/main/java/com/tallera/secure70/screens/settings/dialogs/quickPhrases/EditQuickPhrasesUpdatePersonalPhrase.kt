/*
 * Turns the settings object into a four-argument function that updates one personal phrase. It
 * forwards the responseId, position, new text and completion callback unchanged.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.secure70.screens.settings.SettingsViewModel

private class EditQuickPhrasesUpdatePersonalPhrase(
    private val updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings
) : (Int, Int, String, () -> Unit) -> Unit {
    override fun invoke(responseId: Int, position: Int, quickPhrase: String, onSuccess: () -> Unit) =
        updateQuickPhraseSettings.updatePersonalQuickPhrase(responseId, position, quickPhrase, onSuccess)
}
