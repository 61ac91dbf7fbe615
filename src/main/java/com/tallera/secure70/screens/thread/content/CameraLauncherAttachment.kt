/*
 * Adds a captured photo file as an attachment through the controller, with the loading flag raised
 * before the call and lowered after it.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.common.enums.FileTypes
import com.tallera.secure70.controllers.ComposeMessageController

import java.io.File

class CameraLauncherAttachment(
    private val setLoading: (Boolean) -> Unit,
    private val controller: ComposeMessageController,
    private val file: File,
    private val setSnackbar: (String?) -> Unit
) {
        operator fun invoke(){
            setLoading(true)
            // The file is always tagged FileTypes.PHOTO, and setSnackbar is handed on for the
            // controller to report messages.
            controller.addCapturedAttachment(file, FileTypes.PHOTO, setSnackbar)
            setLoading(false)
        }
}
