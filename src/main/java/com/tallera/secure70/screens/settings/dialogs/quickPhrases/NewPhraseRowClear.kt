/*
 * Clears the new-phrase input by setting its shared Compose state to an empty string.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState

private class NewPhraseRowClear(private val newQuickPhrase: MutableState<String>) : () -> Unit {
    override fun invoke() {
        newQuickPhrase.value = ""
    }
}
