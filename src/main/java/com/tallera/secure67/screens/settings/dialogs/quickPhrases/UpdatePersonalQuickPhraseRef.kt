package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.secure67.screens.settings.SettingsViewModel

internal class UpdatePersonalQuickPhraseRef(
    private val receiver: SettingsViewModel.UpdateQuickPhraseSettings
) : (Int, Int, String, () -> Unit) -> Unit {
    /**
     * Forwards all four arguments in order. Swapping the two Int parameters would still compile.
     */
    override fun invoke(p1: Int, p2: Int, p3: String, p4: () -> Unit) {
        return receiver.updatePersonalQuickPhrase(p1, p2, p3, p4)
    }
}
