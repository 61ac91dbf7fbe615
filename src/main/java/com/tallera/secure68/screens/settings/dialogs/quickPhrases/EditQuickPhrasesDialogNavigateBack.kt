/*
 * Returns a reference to navigateBack's invoke, so calling it calls navigateBack.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

@Suppress("OPT_IN_USAGE")
private fun EditQuickPhrasesDialogNavigateBack(navigateBack: () -> Unit) = navigateBack::invoke
