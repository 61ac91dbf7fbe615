/*
 * Wraps the injected back-navigation function so it can be passed around as its own callback
 * object.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

internal class NavigateBackAction(
    private val navigateBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        return navigateBack()
    }
}
