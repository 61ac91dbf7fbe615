/*
 * A shared callback object whose invoke does nothing.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

@Suppress("OPT_IN_USAGE")
private object DisplayQuickPhraseRowNoOp : () -> Unit {
    override fun invoke() {}
}
