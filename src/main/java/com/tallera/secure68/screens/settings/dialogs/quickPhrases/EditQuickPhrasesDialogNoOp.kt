/*
 * A shared do-nothing callback, passed by EditQuickPhrasesDialogReorder as the reorder completion
 * callback.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

@Suppress("OPT_IN_USAGE")
internal object EditQuickPhrasesDialogNoOp : () -> Unit {
    override fun invoke() {}
}
