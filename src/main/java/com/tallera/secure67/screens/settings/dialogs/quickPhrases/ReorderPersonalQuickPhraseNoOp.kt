/*
 * Do-nothing completion callback that ReorderQuickPhrasesAction gives to
 * reorderPersonalQuickPhrase, so a finished reorder triggers no follow-up.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

internal object ReorderPersonalQuickPhraseNoOp : () -> Unit {
    override fun invoke() { }
}
