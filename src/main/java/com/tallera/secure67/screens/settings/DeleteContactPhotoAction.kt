/*
 * Starts photo deletion and passes a callback that dismisses the dialog and hides the
 * change-picture dropdown. When, or whether, that callback runs is decided by deleteContactPhoto.
 */
package com.tallera.secure67.screens.settings

import com.tallera.common.models.MsmDialogState

class DeleteContactPhotoAction(
    private val deleteContactPhoto: (() -> Unit) -> Unit,
    private val dialogState: MsmDialogState,
    private val setChangePictureDropdownVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        deleteContactPhoto(
            DismissDialogAndHidePictureDropdownAction(
                dialogState = dialogState,
                setChangePictureDropdownVisible = setChangePictureDropdownVisible
            )
        )
    }
}
