/*
 * Decides, from the current RECORD_AUDIO grant, whether to start the recorder or to ask for the
 * permission. Both actions are callbacks from the caller, so this class only picks which one runs.
 */
package com.tallera.secure67.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class RecordAudioLauncher(
    private val launchAudioRecorder: () -> Unit,
    private val launchRecordAudioPermissionLauncher: () -> Unit
) {
    fun launchAudioRecorder(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            launchAudioRecorder.invoke()
        } else {
            launchRecordAudioPermissionLauncher.invoke()
        }
    }
}
