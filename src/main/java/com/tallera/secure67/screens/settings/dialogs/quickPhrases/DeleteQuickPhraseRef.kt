package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.secure67.screens.settings.SettingsViewModel

internal class DeleteQuickPhraseRef(
    private val receiver: SettingsViewModel.UpdateQuickPhraseSettings
) : (Int, () -> Unit) -> Unit {
    /**
     * Forwards the id and the callback unchanged to receiver.deleteQuickPhrase.
     */
    override fun invoke(p1: Int, p2: () -> Unit) {
        return receiver.deleteQuickPhrase(p1, p2)
    }
}
