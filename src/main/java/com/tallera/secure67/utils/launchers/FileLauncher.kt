/*
 * Bundles a document-picker launcher with its MIME type array and a timestamp callback, so callers
 * start a file pick with one call.
 */
package com.tallera.secure67.utils.launchers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.tallera.common.composables.launchWithTimestamp

class FileLauncher(
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val fileTypes: Array<String>,
    private val setIntentTimestamp: () -> Unit
) {
    fun launchFileGrabber() {
        launcher.launchWithTimestamp(fileTypes, setIntentTimestamp)
    }
}
