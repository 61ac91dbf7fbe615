/*
 * Writes the given Boolean into the shared order-changed Compose state, so composables that read
 * it recompose.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState

private class EditQuickPhrasesSetOrderChanged(private val phrasesOrderChanged: MutableState<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        phrasesOrderChanged.value = newValue
    }
}
