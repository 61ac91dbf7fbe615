/*
 * Builds a CameraLauncher from a TakePicture result launcher and a camera permission launcher
 * whose grant callback starts capture directly. A remembered TempFileClass is shared between
 * launch and result: launching creates the capture target first, and the result callback reads the
 * file and then calls clearTempFileValue.
 */
@file:JvmName("CameraLauncherKt")

package com.tallera.secure70.utils.launchers

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.composables.rememberPermissionLauncher
import com.tallera.common.enums.FileTypes
import java.io.File

@Composable
fun rememberCameraLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    onComplete: (File?) -> Unit
): CameraLauncher {
    // Remembered so the same holder still exists when the result callback runs after the camera
    // activity returns.
    val tfc = remember { TempFileClass() }
    val cameraLauncher = cameraLauncher(
        onComplete = onComplete,
        tempFile = tfc
    )
    // Each launch asks for a new capture URI, which TakePicture writes the photo into.
    val launchCameraLauncher = {
        val uri = tfc.makeTempFileForCapture(FileTypes.PHOTO)
        cameraLauncher.launchWithTimestamp(
            input = uri,
            setTimestamp = setIntentTimestamp
        )
    }

    val cameraPermissionLauncher = cameraPermissionLauncher(
        launchCameraLauncher = launchCameraLauncher,
        setSnackbar = setSnackbar,
        setIntentTimestamp = setIntentTimestamp
    )
    val launchCameraPermissionLauncher = {
        cameraPermissionLauncher.launchWithTimestamp(
            input = Manifest.permission.CAMERA,
            setTimestamp = setIntentTimestamp
        )
    }

    // Rebuilt only when either launcher instance changes; otherwise the lambdas from an earlier
    // composition stay in use.
    return remember(cameraLauncher, cameraPermissionLauncher) {
        CameraLauncher(
            launchCameraLauncher = launchCameraLauncher,
            launchCameraPermissionLauncher = launchCameraPermissionLauncher
        )
    }
}

@Composable
fun cameraLauncher(
    onComplete: (File?) -> Unit,
    tempFile: TempFileClass
) =
    rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = {
            if (it) {
                // TakePicture reports true when the image was saved, so the caller gets the file
                // from the shared holder; on false, after a cancel or failure, it gets null.
                onComplete(tempFile.tempFile)
            } else {
                onComplete(null)
            }
            tempFile.clearTempFileValue()
        }
    )

@Composable
fun cameraPermissionLauncher(
    launchCameraLauncher: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    setIntentTimestamp: () -> Unit,
) =
    rememberPermissionLauncher(
        onGranted = { launchCameraLauncher() },
        setSnackbar = setSnackbar,
        snackbarMessage = "Camera permission denied",
        setIntentTimestamp = setIntentTimestamp
    )
