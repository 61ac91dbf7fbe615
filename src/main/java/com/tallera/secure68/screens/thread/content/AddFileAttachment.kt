/*
 * Adds a device file picked by Uri inside the same loading wrap, handing setSnackbar to the view
 * model to show messages.
 */
package com.tallera.secure68.screens.thread.content

import android.net.Uri

suspend fun addFileAttachment(
    setLoading: (Boolean) -> Unit,
    threadViewModel: SendMessageViewModelParent,
    uri: Uri,
    setSnackbar: (String?) -> Unit,
) {
    setLoading(true)
    threadViewModel.addAttachmentFromDevice(uri, setSnackbar)
    setLoading(false)
}
