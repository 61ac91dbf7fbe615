/*
 * Wraps the settings handler's updatePersonalQuickPhrase method as a function value taking
 * responseId, orderId, text and a completion callback.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import com.tallera.secure67.screens.settings.SettingsViewModel

internal class UpdatePersonalQuickPhraseRef(
    private val receiver: SettingsViewModel.UpdateQuickPhraseSettings
) : (Int, Int, String, () -> Unit) -> Unit {
    /**
     * All four arguments are forwarded in the same order, unchanged.
     */
    override fun invoke(responseId: Int, orderId: Int, text: String, resetOnComplete: () -> Unit) {
        return receiver.updatePersonalQuickPhrase(responseId, orderId, text, resetOnComplete)
    }
}
