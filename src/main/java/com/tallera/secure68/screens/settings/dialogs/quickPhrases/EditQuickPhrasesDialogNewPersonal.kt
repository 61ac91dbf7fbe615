/*
 * Adapts the receiver's newPersonalQuickPhrase into a (content, callback) function bound to that
 * receiver, so later calls reach the same settings object.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.secure68.screens.settings.SettingsViewModel

@Suppress("OPT_IN_USAGE")
private fun EditQuickPhrasesDialogNewPersonal(
    receiver: SettingsViewModel.UpdateQuickPhraseSettings,
): (content: String, callback: () -> Unit) -> Unit = receiver::newPersonalQuickPhrase
