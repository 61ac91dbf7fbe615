/*
 * Starts audio recording when RECORD_AUDIO is held, and otherwise requests it through the supplied
 * callback.
 */
package com.tallera.secure70.utils.launchers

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
            // Resolves to the constructor's function property, not this method, because the call
            // passes no Context.
            launchAudioRecorder()
        } else {
            launchRecordAudioPermissionLauncher()
        }
    }
}
