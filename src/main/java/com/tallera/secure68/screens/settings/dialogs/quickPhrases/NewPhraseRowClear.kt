/*
 * Returns a callback that resets newQuickPhrase to an empty string, clearing the new phrase entry.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState

@Suppress("OPT_IN_USAGE")
private fun NewPhraseRowClear(newQuickPhrase: MutableState<String>): () -> Unit =
    { newQuickPhrase.value = "" }
