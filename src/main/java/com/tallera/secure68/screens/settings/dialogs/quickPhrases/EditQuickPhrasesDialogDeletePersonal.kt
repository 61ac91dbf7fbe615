/*
 * Adapts the receiver's deleteQuickPhrase into the (responseId, callback) function type that
 * DisplayQuickPhraseRowDelete expects, bound to that receiver.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.secure68.screens.settings.SettingsViewModel

@Suppress("OPT_IN_USAGE")
private fun EditQuickPhrasesDialogDeletePersonal(
    receiver: SettingsViewModel.UpdateQuickPhraseSettings,
): (responseId: Int, callback: () -> Unit) -> Unit = receiver::deleteQuickPhrase
