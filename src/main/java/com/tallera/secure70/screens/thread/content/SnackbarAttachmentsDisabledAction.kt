/*
 * A callback that resets the attachment-menu snackbar state by passing null to its setter.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.common.composables.SnackbarValues

class SnackbarAttachmentsDisabledAction(
    private val setAttachmentMenuSnackbarState: (SnackbarValues?) -> Unit
): () -> Unit {
    override fun invoke() {
        setAttachmentMenuSnackbarState(null)
    }
}
