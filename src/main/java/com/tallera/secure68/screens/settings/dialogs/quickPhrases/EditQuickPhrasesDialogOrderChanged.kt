/*
 * Returns a setter that writes its Boolean into phrasesOrderChanged, a Compose state, so
 * composables reading it recompose.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import androidx.compose.runtime.MutableState

@Suppress("OPT_IN_USAGE")
private fun EditQuickPhrasesDialogOrderChanged(phrasesOrderChanged: MutableState<Boolean>): (Boolean) -> Unit =
    { changed -> phrasesOrderChanged.value = changed }
