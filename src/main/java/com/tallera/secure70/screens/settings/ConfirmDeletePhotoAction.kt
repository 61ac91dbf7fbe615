/*
 * Builds a confirmation dialog on the shared dialog state. Its Cancel button only dismisses the
 * dialog. Its Delete button hands deletion to DeletePhotoAction, passing on the same dialog state
 * and dropdown setter.
 */
package com.tallera.secure70.screens.settings

import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState

/** Opens the confirmation dialog before destructive photo deletion continues. */
internal class ConfirmDeletePhotoAction(
	private val dialogState: MsmDialogState,
	private val deleteContactPhoto: (() -> Unit) -> Unit,
	private val setChangePictureDropdownVisible: (Boolean) -> Unit,
) : () -> Unit {
	override fun invoke() {
		// Nothing is deleted at this point; deletion runs only when the right-hand button is
		// clicked.
		dialogState.setDialog(
			title = "Confirm delete photo",
			text = "Are you sure you want to delete your photo?",
			leftButton = DialogButton(
				text = "Cancel",
				onClick = DismissDialogAction(dialogState)
			),
			rightButton = DialogButton(
				text = "Delete",
				onClick = DeletePhotoAction(
					deleteContactPhoto = deleteContactPhoto,
					dialogState = dialogState,
					setChangePictureDropdownVisible = setChangePictureDropdownVisible
				)
			)
		)
	}
}
