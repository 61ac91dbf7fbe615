/*
 * Opens the file picker when gallery access was allowed at construction; otherwise shows a
 * dismissible snackbar saying gallery permission is disabled. The flag is fixed for each instance.
 */
package com.tallera.secure68.screens.settings

import com.tallera.common.composables.SnackbarState
import com.tallera.secure68.utils.launchers.FileLauncher

internal class PickFromGalleryAction(
    private val canAccessGallery: Boolean,
    private val fileLauncher: FileLauncher,
    private val snackbarState: SnackbarState,
) : () -> Unit {
    override fun invoke() {
        if (canAccessGallery) fileLauncher.launchFileGrabber()
        else snackbarState.setDismissibleSnackbar("Gallery permission disabled.")
    }
}
