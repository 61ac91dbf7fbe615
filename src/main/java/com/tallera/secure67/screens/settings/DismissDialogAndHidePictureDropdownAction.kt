/*
 * Closes the dialog, then sets the change-picture dropdown to hidden. DeleteContactPhotoAction
 * uses it as the completion callback for deletion.
 */
package com.tallera.secure67.screens.settings

import com.tallera.common.models.MsmDialogState

class DismissDialogAndHidePictureDropdownAction(
    private val dialogState: MsmDialogState,
    private val setChangePictureDropdownVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        dialogState.dismiss()
        setChangePictureDropdownVisible(false)
    }
}
