/*
 * Wires a photo-capture flow for Compose around one remembered TempFileClass. The capture action
 * asks the holder for a new file Uri and hands it to a TakePicture launcher, whose result callback
 * passes the file or null to onComplete and then clears the holder. A CAMERA permission launcher
 * runs the same capture action once permission is granted. The returned CameraLauncher picks
 * between these two actions at call time.
 */
@file:JvmName("CameraLauncherKt")

package com.tallera.secure68.utils.launchers

import android.Manifest
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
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
    setIntentTimestamp: () -> Unit, setSnackbar: (SnackbarValues?) -> Unit,  onComplete: (File?) -> Unit
): CameraLauncher
{
    // One holder is kept across recompositions, so the result callback reads the same object that
    // the capture action wrote to.
    val tempFile = remember { TempFileClass() }

    val cameraLauncher = cameraLauncher(onComplete, tempFile)

    // A fresh target is made on each launch; TakePicture writes the photo to this Uri.
    val launchCameraLauncher: () -> Unit = {
        val tempFileUri = tempFile.makeTempFileForCapture(FileTypes.PHOTO)
        cameraLauncher.launchWithTimestamp(tempFileUri, setIntentTimestamp)
    }

    val cameraPermissionLauncher = cameraPermissionLauncher(
        launchCameraLauncher = launchCameraLauncher,
        setSnackbar = setSnackbar,
        setIntentTimestamp = setIntentTimestamp
    )

    val launchCameraPermissionLauncher: () -> Unit = {
        cameraPermissionLauncher.launchWithTimestamp(Manifest.permission.CAMERA, setIntentTimestamp)
    }

    // A new result is built only when either launcher changes.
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
): ManagedActivityResultLauncher<Uri, Boolean> {

    return rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            onComplete(tempFile.tempFile)
        } else {
            onComplete(null)
        }
        // This runs after both success and failure, so the holder is empty again before the next
        // capture.
        tempFile.clearTempFileValue()
    }
}

@Composable
fun cameraPermissionLauncher(
    launchCameraLauncher: () -> Unit,
    setSnackbar: (SnackbarValues?) -> Unit,
    setIntentTimestamp: () -> Unit
): ManagedActivityResultLauncher<String, Boolean> {
    val requestPermissionLauncher = rememberPermissionLauncher(
        onGranted = launchCameraLauncher,
        setSnackbar = setSnackbar,
        snackbarMessage = "Camera permission denied",
        setIntentTimestamp = setIntentTimestamp
    )


    return requestPermissionLauncher
}
