/*
 * Runs the audio recorder callback when RECORD_AUDIO is granted and the permission-request
 * callback otherwise.
 */
package com.tallera.secure68.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RecordAudioLauncher(
    private val launchAudioRecorder: () -> Unit,
    private val launchRecordAudioPermissionLauncher: () -> Unit,
) {
    fun launchAudioRecorder(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Called with no arguments, this resolves to the constructor lambda, not to the method
            // of the same name.
            launchAudioRecorder()
        } else {
            launchRecordAudioPermissionLauncher()
        }
    }
}
