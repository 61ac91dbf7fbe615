/*
 * Turns the view model's quick-phrase settings object into a two-argument delete function. It
 * forwards the responseId and completion callback unchanged.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import com.tallera.secure70.screens.settings.SettingsViewModel

private class EditQuickPhrasesDeletePhrase(
    private val updateQuickPhraseSettings: SettingsViewModel.UpdateQuickPhraseSettings
) : (Int, () -> Unit) -> Unit {
    override fun invoke(responseId: Int, onSuccess: () -> Unit) =
        updateQuickPhraseSettings.deleteQuickPhrase(responseId, onSuccess)
}
