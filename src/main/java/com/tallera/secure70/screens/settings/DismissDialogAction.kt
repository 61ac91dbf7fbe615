package com.tallera.secure70.screens.settings

import com.tallera.common.models.MsmDialogState

/** Closes the active dialog without changing anything else. */
internal class DismissDialogAction(
	private val dialogState: MsmDialogState,
) : () -> Unit {
	/**
	 * Closes the dialog only; the photo and dropdown state are untouched.
	 */
	override fun invoke() {
		dialogState.dismiss()
	}
}
