/*
 * Returns a callback that turns editing off by calling setEnableEdit with false.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

@Suppress("OPT_IN_USAGE")
private fun EditableQuickPhraseRowDisableEdit(setEnableEdit: (Boolean) -> Unit): () -> Unit =
    { setEnableEdit(false) }
