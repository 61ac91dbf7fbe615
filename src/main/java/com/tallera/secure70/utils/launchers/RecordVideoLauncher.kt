package com.tallera.secure70.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class RecordVideoLauncher(
    private val launchRecordVideoLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit,
) {
    fun launchRecordVideo(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // With permission but no camera on the device, nothing is launched and no message is
            // shown.
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                launchRecordVideoLauncher()
            }
        } else {
            // Only the permission request runs here, and recording does not start from this call.
            launchCameraPermissionLauncher()
        }
    }
}
