/*
 * Callable that launches the camera through the given CameraLauncher, passing the stored Context.
 */
package com.tallera.secure67.screens.settings

import android.content.Context
import com.tallera.secure67.utils.launchers.CameraLauncher

class LaunchCameraAction(
    private val cameraLauncher: CameraLauncher,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        cameraLauncher.launchCamera(context)
    }
}
