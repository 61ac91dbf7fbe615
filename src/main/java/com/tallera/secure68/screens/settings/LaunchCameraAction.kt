/*
 * Starts the camera through the given launcher, passing along the stored context, each time the
 * action is invoked.
 */
package com.tallera.secure68.screens.settings

import android.content.Context
import com.tallera.secure68.utils.launchers.CameraLauncher

internal class LaunchCameraAction(
    private val cameraLauncher: CameraLauncher,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        cameraLauncher.launchCamera(context)
    }
}
