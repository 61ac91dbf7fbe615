/*
 * Callable that dismisses whatever dialog the given dialog state holds.
 */
package com.tallera.secure67.screens.settings

import com.tallera.common.models.MsmDialogState

class DismissDialogAction(
    private val dialogState: MsmDialogState
) : () -> Unit {
    override fun invoke() {
        dialogState.dismiss()
    }
}
