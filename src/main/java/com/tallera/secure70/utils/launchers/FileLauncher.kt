/*
 * Launches a document picker with a fixed set of file types. Each launch also passes along a
 * timestamp callback.
 */
package com.tallera.secure70.utils.launchers

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.tallera.common.composables.launchWithTimestamp

class FileLauncher(
    private val launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val fileTypes: Array<String>,
    private val setIntentTimestamp: () -> Unit
) {

    /**
     * Passes the stored types to the launcher, together with setIntentTimestamp.
     */
    fun launchFileGrabber() = launcher.launchWithTimestamp(fileTypes, setIntentTimestamp)

}
