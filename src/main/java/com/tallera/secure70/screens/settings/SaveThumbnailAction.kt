package com.tallera.secure70.screens.settings

/** Saves the new contact photo. */
internal class SaveThumbnailAction(
	private val saveNewContactPhoto: () -> Unit,
) : () -> Unit {
	override fun invoke() {
		// Any exception from saveNewContactPhoto propagates to the caller unchanged.
		saveNewContactPhoto()
	}
}
