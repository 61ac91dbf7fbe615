/*
 * Callable that calls launchFileGrabber on the given FileLauncher each time it is invoked.
 */
package com.tallera.secure67.screens.settings

import com.tallera.secure67.utils.launchers.FileLauncher

class LaunchFileGrabberAction(
    private val fileLauncher: FileLauncher
) : () -> Unit {
    override fun invoke() {
        fileLauncher.launchFileGrabber()
    }
}
