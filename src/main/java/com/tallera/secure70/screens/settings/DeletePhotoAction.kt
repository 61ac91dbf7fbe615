package com.tallera.secure70.screens.settings

import com.tallera.common.models.MsmDialogState

/** Deletes the contact photo, then closes the dialog and the photo dropdown. */
internal class DeletePhotoAction(
	private val deleteContactPhoto: (() -> Unit) -> Unit,
	private val dialogState: MsmDialogState,
	private val setChangePictureDropdownVisible: (Boolean) -> Unit,
) : () -> Unit {
	override fun invoke() {
		// Dialog and dropdown close only when deleteContactPhoto calls this callback.
		deleteContactPhoto(DeletePhotoAndHideAction(dialogState, setChangePictureDropdownVisible))
	}
}
