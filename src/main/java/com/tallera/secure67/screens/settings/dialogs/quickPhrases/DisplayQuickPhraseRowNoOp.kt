/*
 * Shared stateless callback whose invoke does nothing, usable wherever a () -> Unit is required.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

internal object DisplayQuickPhraseRowNoOp : () -> Unit {
    override fun invoke() { }
}
