package com.tallera.secure70.screens.settings

import android.content.Context
import com.tallera.secure70.utils.launchers.CameraLauncher

/** Starts the camera from the contact photo menu. */
internal class LaunchCameraAction(
	private val cameraLauncher: CameraLauncher,
	private val context: Context,
) : () -> Unit {
	/**
	 * Uses the context captured at construction, not one supplied at click time.
	 */
	override fun invoke() {
		cameraLauncher.launchCamera(context)
	}
}
