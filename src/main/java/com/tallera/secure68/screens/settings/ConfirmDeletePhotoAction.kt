/*
 * Runs the supplied photo delete, handing it a DeleteConfirmAction as the follow-up, which closes
 * the dialog and hides the picture dropdown.
 */
package com.tallera.secure68.screens.settings

import com.tallera.common.models.MsmDialogState

internal class ConfirmDeletePhotoAction(
    private val deleteContactPhoto: (() -> Unit) -> Unit,
    private val dialogState: MsmDialogState,
    private val setChangePictureDropdownVisible: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        deleteContactPhoto(DeleteConfirmAction(dialogState, setChangePictureDropdownVisible))
    }
}
