/*
 * Callback that turns editing off by passing false to the injected setter.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

internal class DisableEditAction(
    private val setEnableEdit: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() = setEnableEdit (false)
}
