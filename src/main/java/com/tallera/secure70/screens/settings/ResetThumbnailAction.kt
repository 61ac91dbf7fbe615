package com.tallera.secure70.screens.settings

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/** Clears the temporary thumbnail state and hides the photo dropdown. */
internal class ResetThumbnailAction(
	private val thumbnailState: MutableState<Bitmap?>,
	private val pictureDropdownVisible: MutableState<Boolean>,
) : () -> Unit {
	/**
	 * Clears the thumbnail before hiding the dropdown; both are Compose state writes.
	 */
	override fun invoke() {
		thumbnailState.value = null
		pictureDropdownVisible.value = false
	}
}
