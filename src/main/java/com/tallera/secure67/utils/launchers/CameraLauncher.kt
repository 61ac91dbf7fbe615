/*
 * Takes a photo into a temporary file, asking for camera permission first when it is missing.
 * rememberCameraLauncher builds a TakePicture launcher and a permission launcher. It wraps their
 * launch actions in a CameraLauncher, whose launchCamera chooses between them at call time. One
 * remembered TempFileClass is shared: the launch action fills it before capture, and the result
 * callback reads it and then clears it.
 */
package com.tallera.secure67.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.composables.rememberPermissionLauncher
import com.tallera.common.enums.FileTypes

import java.io.File

class CameraLauncher(
    private val launchCameraLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit,
) {
    /**
     * If permission is held but the device has no camera of any kind, nothing is launched and no
     * callback fires.
     */
    fun launchCamera(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val pm = context.packageManager
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                launchCameraLauncher()
            }
        } else {
            launchCameraPermissionLauncher()
        }
    }
}

@Composable
fun rememberCameraLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    onComplete: (File?) -> Unit,
): CameraLauncher {
    // Remembered so the same holder lasts across recompositions between starting the capture and
    // getting its result.
    val tempFileInfo = remember { TempFileClass() }
    val launcher =
        cameraLauncher(
            onComplete,
            tempFileInfo,
        )

    // The temp file is made only at launch time, so each capture gets its own target URI.
    val launchCameraLauncher = {
        val uri = tempFileInfo.makeTempFileForCapture(fileType = FileTypes.PHOTO)
        launcher.launchWithTimestamp(uri, setIntentTimestamp)
    }

    val cameraPermissionLauncher =
        cameraPermissionLauncher(
            launchCameraLauncher,
            setSnackbar,
            setIntentTimestamp,
        )

    val launchCameraPermissionLauncher = {
        cameraPermissionLauncher.launchWithTimestamp(Manifest.permission.CAMERA, setIntentTimestamp)
    }

    return remember(launcher, cameraPermissionLauncher) {
        CameraLauncher(
            launchCameraLauncher,
            launchCameraPermissionLauncher,
        )
    }
}

@Composable
fun cameraLauncher(
    onComplete: (File?) -> Unit,
    tempFile: TempFileClass,
) = rememberLauncherForActivityResult(
    ActivityResultContracts.TakePicture(),
) {
    // TakePicture gives true only when the image was saved to the URI, and any other outcome
    // passes null.
    if (it) {
        onComplete(tempFile.tempFile)
    } else {
        onComplete(null)
    }
    // Runs after onComplete on both paths, so the callback still sees the file before it is
    // cleared.
    tempFile.clearTempFileValue()
}

@Composable
fun cameraPermissionLauncher(
    launchCameraLauncher: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    setIntentTimestamp: () -> Unit
) = rememberPermissionLauncher(
    launchCameraLauncher,
    setSnackbar,
    "Camera permission denied",
    setIntentTimestamp
)
