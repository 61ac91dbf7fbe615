/*
 * A shared callback that does nothing; the reorder action passes it as its completion step.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

internal object EditQuickPhrasesEmptyCallback : () -> Unit {
    override fun invoke() {}
}
