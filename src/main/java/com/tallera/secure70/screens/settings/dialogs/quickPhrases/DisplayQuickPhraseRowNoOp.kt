/*
 * A shared no-argument callback that does nothing, for slots needing a handler.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

private object DisplayQuickPhraseRowNoOp : () -> Unit {
    override fun invoke() {}
}
