/*
 * Adapts the receiver's updatePersonalQuickPhrase into a (responseId, index, content, callback)
 * function bound to that receiver, for updating one phrase's text.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.secure68.screens.settings.SettingsViewModel

@Suppress("OPT_IN_USAGE")
private fun EditQuickPhrasesDialogUpdatePersonal(
    receiver: SettingsViewModel.UpdateQuickPhraseSettings,
): (
    responseId: Int,
    index: Int,
    content: String,
    callback: () -> Unit,
) -> Unit = receiver::updatePersonalQuickPhrase
