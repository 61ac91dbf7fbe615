/*
 * Starts video recording when CAMERA is granted, and otherwise runs the supplied
 * permission-request callback.
 */
package com.tallera.secure67.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class RecordVideoLauncher(
    private val launchRecordVideoLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit,
) {
    fun launchRecordVideo(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // If permission is granted but the device has no camera, nothing runs and the caller
            // gets no signal.
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                launchRecordVideoLauncher.invoke()
            }
        } else {
            launchCameraPermissionLauncher.invoke()
        }
    }
}
