/*
 * Opens a confirmation dialog for deleting the photo. Cancel gets a DismissDialogAction that just
 * closes it; Delete gets a ConfirmDeletePhotoAction, which runs the delete and passes it a
 * follow-up that closes the dialog and hides the dropdown.
 */
package com.tallera.secure68.screens.settings

import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState

internal class ShowDeletePhotoDialogAction(
    private val dialogState: MsmDialogState,
    private val deleteContactPhoto: (() -> Unit) -> Unit,
    private val setChangePictureDropdownVisible: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Both button handlers receive this same dialogState, so they dismiss the dialog opened
        // here.
        dialogState.setDialog(
            "Confirm delete photo",
            "Are you sure you want to delete your photo?",
            DialogButton("Cancel", onClick = DismissDialogAction(dialogState)),
            DialogButton(
                "Delete",
                onClick =
                    ConfirmDeletePhotoAction(
                        deleteContactPhoto,
                        dialogState,
                        setChangePictureDropdownVisible,
                    ),
            ),
        )
    }
}
