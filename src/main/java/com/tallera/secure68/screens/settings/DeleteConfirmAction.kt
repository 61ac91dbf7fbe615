/*
 * Closes the given dialog, then hides the change-picture dropdown by passing false, serving as the
 * follow-up after a photo delete.
 */
package com.tallera.secure68.screens.settings

import com.tallera.common.models.MsmDialogState

internal class DeleteConfirmAction(
    private val dialogState: MsmDialogState,
    private val setChangePictureDropdownVisible: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        dialogState.dismiss()
        setChangePictureDropdownVisible(false)
    }
}
