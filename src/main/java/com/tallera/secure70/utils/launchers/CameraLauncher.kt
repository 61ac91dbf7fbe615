/*
 * Holds two launch actions and picks one based on the current camera permission: capture when it
 * is granted, otherwise a permission request.
 */
package com.tallera.secure70.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class CameraLauncher (
    private val launchCameraLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit
) {
    fun launchCamera(context: Context) {
        val permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // With permission granted but no camera on the device, nothing is launched and the
            // call returns silently.
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) launchCameraLauncher()
        } else {
            launchCameraPermissionLauncher()
        }
    }
}
