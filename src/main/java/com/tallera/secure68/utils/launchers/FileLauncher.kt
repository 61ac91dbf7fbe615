/*
 * Wraps a document-picker launcher together with its MIME type filter, so callers open the picker
 * with one call that also passes setIntentTimestamp along.
 */
package com.tallera.secure68.utils.launchers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.tallera.common.composables.launchWithTimestamp

class FileLauncher (
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val fileTypes: Array<String>,
    private val setIntentTimestamp: () -> Unit,
) {
    fun launchFileGrabber() {
        launcher.launchWithTimestamp(fileTypes, setIntentTimestamp)
    }
}
