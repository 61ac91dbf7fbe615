/*
 * Opens a confirmation dialog before deleting the contact photo. Cancel only dismisses the dialog.
 * Delete runs DeleteContactPhotoAction, which hands deleteContactPhoto a callback that dismisses
 * the dialog and hides the picture dropdown.
 */
package com.tallera.secure67.screens.settings

import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState

class ConfirmDeletePhotoAction(
    private val dialogState: MsmDialogState,
    private val deleteContactPhoto: (() -> Unit) -> Unit,
    private val setChangePictureDropdownVisible: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The same dialogState goes to both buttons, so each button acts on the dialog that is set
        // here.
        dialogState.setDialog(
            "Confirm delete photo",
            "Are you sure you want to delete your photo?",
            DialogButton(
                text = "Cancel",
                onClick = DismissDialogAction(dialogState = dialogState)
            ),
            DialogButton(
                text = "Delete",
                onClick = DeleteContactPhotoAction(
                    deleteContactPhoto = deleteContactPhoto,
                    dialogState = dialogState,
                    setChangePictureDropdownVisible = setChangePictureDropdownVisible
                )
            )
        )
    }
}
