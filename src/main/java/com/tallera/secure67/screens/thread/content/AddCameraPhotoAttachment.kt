/*
 * Marks loading, hands the captured file to the view model as a FileTypes.PHOTO attachment along
 * with the snackbar setter for messages, then clears loading.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.common.enums.FileTypes

import java.io.File

@Suppress("FunctionName")
internal fun addCameraPhotoAttachment(
    setLoading: (loading: Boolean) -> Unit,
    threadViewModel: SendMessageViewModelParent,
    it: File,
    setSnackbar: (snackbarMessage: String) -> Unit
) {
    setLoading(true)
    threadViewModel.addCapturedAttachment(
        it,
        FileTypes.PHOTO, setSnackbar
    )
    setLoading(false)
}
