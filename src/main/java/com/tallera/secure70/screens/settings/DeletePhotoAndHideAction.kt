package com.tallera.secure70.screens.settings

import com.tallera.common.models.MsmDialogState

/** Closes the delete dialog together with the photo dropdown. */
internal class DeletePhotoAndHideAction(
	private val dialogState: MsmDialogState,
	private val setChangePictureDropdownVisible: (Boolean) -> Unit,
) : () -> Unit {
	/**
	 * Closes the dialog first, then the dropdown; both steps always run together.
	 */
	override fun invoke() {
		dialogState.dismiss()
		setChangePictureDropdownVisible(false)
	}
}
