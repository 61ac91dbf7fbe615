/*
 * Zero-argument callback that clears the attachment menu snackbar by passing null to the stored
 * state setter.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.common.composables.SnackbarValues

private class ClearAttachmentMenuSnackbar(
    private val setAttachmentMenuSnackbarState: (snackbarState: SnackbarValues?) -> Unit
): () -> Unit {
    override fun invoke() {
        setAttachmentMenuSnackbarState(
            null
        )
    }
}
