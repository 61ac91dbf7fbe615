/*
 * Turns editing off for a row through the supplied setter when invoked.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

private class EditableQuickPhraseRowStopEdit(private val setEnableEdit: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = setEnableEdit(false)
}
