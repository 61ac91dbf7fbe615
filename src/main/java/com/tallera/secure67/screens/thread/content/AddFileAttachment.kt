/*
 * Marks loading, passes the given Uri to the view model's device-attachment call along with the
 * snackbar setter, then clears loading.
 */
package com.tallera.secure67.screens.thread.content

import android.net.Uri

@Suppress("FunctionName")
internal fun addFileAttachment(
    setLoading: (loading: Boolean) -> Unit,
    threadViewModel: SendMessageViewModelParent,
    it: Uri,
    setSnackbar: (snackbarMessage: String) -> Unit
) {
    setLoading(true)
    threadViewModel.addAttachmentFromDevice(
        it,
        setSnackbar
    )
    setLoading(false)
}
