/*
 * Returns a reference bound to this dialogState, so calling it later dismisses that dialog.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState

@Suppress("OPT_IN_USAGE")
private fun DisplayQuickPhraseRowDismiss(dialogState: MsmDialogState) = dialogState::dismiss
