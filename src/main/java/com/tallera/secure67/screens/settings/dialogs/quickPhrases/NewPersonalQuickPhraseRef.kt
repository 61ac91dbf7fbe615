/*
 * Wraps the settings handler's newPersonalQuickPhrase method as a function value of type (String,
 * () -> Unit) -> Unit.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.secure67.screens.settings.SettingsViewModel

internal class NewPersonalQuickPhraseRef(
    private val receiver: SettingsViewModel.UpdateQuickPhraseSettings
) : (String, () -> Unit) -> Unit {
    /**
     * Passes the phrase text and completion callback through unchanged.
     */
    override fun invoke(text: String, resetOnComplete: () -> Unit) {
        return receiver.newPersonalQuickPhrase(text, resetOnComplete)
    }
}
