/*
 * A callback that dismisses the attachment menu snackbar by setting its state to null.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.common.composables.SnackbarValues

class ClearAttachmentSnackbar(
    private val setAttachmentMenuSnackbarState: (SnackbarValues?) -> Unit
): () -> Unit {
    override fun invoke() {
        setAttachmentMenuSnackbarState(null)
    }
}
