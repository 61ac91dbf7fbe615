package com.tallera.secure68.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Call [launchRecordVideo] from the UI layer, passing its context.
 *
 * Without camera permission it runs [launchCameraPermissionLauncher].
 * With the permission granted and a camera present, it runs [launchRecordVideoLauncher].
 */
class RecordVideoLauncher(
    private val launchRecordVideoLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit
) {
    fun launchRecordVideo(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // With the permission granted but no camera present, nothing is launched and no
            // message is shown.
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                launchRecordVideoLauncher()
            }
        } else {
            // The camera check is skipped on this branch, so permission can be requested on a
            // device without a camera.
            launchCameraPermissionLauncher()
        }
    }
}
