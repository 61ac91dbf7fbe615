/*
 * Sets a loading flag around the suspending call that adds a captured file as a photo attachment,
 * clearing it once the call returns.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.common.enums.FileTypes
import java.io.File

suspend fun addCameraAttachment(
    setLoading: (Boolean) -> Unit,
    threadViewModel: SendMessageViewModelParent,
    file: File,
    setSnackbar: (String?) -> Unit,
) {
    setLoading(true)
    threadViewModel.addCapturedAttachment(file, FileTypes.PHOTO, setSnackbar)
    setLoading(false)
}
