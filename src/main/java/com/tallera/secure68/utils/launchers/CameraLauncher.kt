/*
 * Chooses at call time between opening the camera and asking for camera permission, using the two
 * callbacks given at construction.
 */
package com.tallera.secure68.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class CameraLauncher(
    private val launchCameraLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit
) {
    fun launchCamera(context: Context){
        val result = ContextCompat.checkSelfPermission(context,
            Manifest.permission.CAMERA)

        if (result == PackageManager.PERMISSION_GRANTED) {
            // If permission is granted but no camera feature exists, neither callback runs and
            // nothing happens.
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

                launchCameraLauncher()

            }
        } else {
            launchCameraPermissionLauncher()
        }
    }
}
