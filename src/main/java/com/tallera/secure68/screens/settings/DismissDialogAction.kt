/*
 * Closes the given dialog state when invoked, serving as the Cancel button's handler.
 */
package com.tallera.secure68.screens.settings

import com.tallera.common.models.MsmDialogState

internal class DismissDialogAction(
    private val dialogState: MsmDialogState,
) : () -> Unit {
    override fun invoke() = dialogState.dismiss()
}
