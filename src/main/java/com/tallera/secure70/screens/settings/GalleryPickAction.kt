/*
 * On each invoke, either opens the file picker or shows a dismissible snackbar.
 */
package com.tallera.secure70.screens.settings

import com.tallera.common.composables.SnackbarState
import com.tallera.secure70.utils.launchers.FileLauncher

/** Launches the file picker only when gallery access is available. */
internal class GalleryPickAction(
	private val canAccessGallery: Boolean,
	private val fileLauncher: FileLauncher,
	private val snackbarState: SnackbarState,
) : () -> Unit {
	override fun invoke() {
		// The flag is fixed for each instance, so a change in access needs a new instance.
		if (canAccessGallery) fileLauncher.launchFileGrabber()
		else snackbarState.setDismissibleSnackbar("Gallery permission disabled.")
	}
}
