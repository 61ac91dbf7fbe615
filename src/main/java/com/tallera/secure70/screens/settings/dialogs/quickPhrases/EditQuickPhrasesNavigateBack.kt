/*
 * Forwards each invocation unchanged to the wrapped navigate-back function.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

private class EditQuickPhrasesNavigateBack(private val navigateBack: () -> Unit) : () -> Unit {
    override fun invoke() = navigateBack()
}
