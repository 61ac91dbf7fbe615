/*
 * Turns the settings object into a function that creates a personal quick phrase from the given
 * text. It forwards the text and completion callback unchanged.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.secure70.screens.settings.SettingsViewModel

private class EditQuickPhrasesNewPersonalPhrase(
    private val updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings
) : (String, () -> Unit) -> Unit {
    override fun invoke(newQuickPhrase: String, onSuccess: () -> Unit) =
        updateQuickPhraseSettings.newPersonalQuickPhrase(newQuickPhrase, onSuccess)
}
