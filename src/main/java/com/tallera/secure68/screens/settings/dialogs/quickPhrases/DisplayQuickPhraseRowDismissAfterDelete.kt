/*
 * Supplies the completion callback that DisplayQuickPhraseRowDelete passes on: a reference bound
 * to dialogState.dismiss.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import com.tallera.common.models.MsmDialogState

@Suppress("OPT_IN_USAGE")
internal fun DisplayQuickPhraseRowDismissAfterDelete(dialogState: MsmDialogState) =
    dialogState::dismiss
