/*
 * Adds a device file, given by its Uri, as an attachment through the controller, with the loading
 * flag raised around the call.
 */
package com.tallera.secure70.screens.thread.content

import android.net.Uri

import com.tallera.secure70.controllers.ComposeMessageController

class FileLauncherAttachment(
    private val setLoading: (Boolean) -> Unit,
    private val controller: ComposeMessageController,
    private val uri: Uri,
    private val setSnackbar: (String?) -> Unit
) {
    operator fun invoke(){
        setLoading(true)
        // Unlike the camera path, no file type is passed here.
        controller.addAttachmentFromDevice(uri, setSnackbar)
        setLoading(false)
    }
}
