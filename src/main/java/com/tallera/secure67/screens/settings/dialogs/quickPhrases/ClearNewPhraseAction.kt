/*
 * Callback that resets the shared new-phrase text to an empty string when invoked.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState

internal class ClearNewPhraseAction(
    private val newQuickPhrase: MutableState<String>
) : () -> Unit {
    override fun invoke() { newQuickPhrase.value = "" }
}
