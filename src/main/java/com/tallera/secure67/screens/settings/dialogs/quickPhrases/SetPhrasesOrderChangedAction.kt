/*
 * Setter callback that writes whether the phrase order has changed into the shared Boolean state.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState

internal class SetPhrasesOrderChangedAction(
    private val phrasesOrderChanged: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        phrasesOrderChanged.value = changed
    }
}
