/*
 * Wraps the settings handler's deleteQuickPhrase method as a function value of type (Int, () ->
 * Unit) -> Unit.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.secure67.screens.settings.SettingsViewModel

internal class DeleteQuickPhraseRef(
    private val receiver: SettingsViewModel.UpdateQuickPhraseSettings
) : (Int, () -> Unit) -> Unit {
    /**
     * Forwards both arguments unchanged, so the handler decides when resetOnComplete runs.
     */
    override fun invoke(responseId: Int, resetOnComplete: () -> Unit) {
        return receiver.deleteQuickPhrase(responseId, resetOnComplete)
    }
}
