/*
 * Records a video with the camera into a temporary file, asking for camera permission first when
 * needed. rememberRecordVideoLauncher builds three pieces: the capture launcher, a callback that
 * creates the temp file and starts capture, and a camera permission launcher that is given that
 * callback. It then wraps the callbacks in a RecordVideoLauncher. The shared TempFileClass holds
 * the file from launch until the capture result, when recordVideoLauncher reports the file and
 * clears it.
 */
package com.tallera.secure68.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.Manifest.permission.CAMERA
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.enums.FileTypes
import java.io.File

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
            // If permission is granted but the device has no camera, nothing is launched and no
            // callback runs.
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                launchRecordVideoLauncher()
            }
        } else {
            launchCameraPermissionLauncher()
        }
    }
}

@Composable
fun rememberRecordVideoLauncher(
                             setIntentTimestamp: () -> Unit,
                             setSnackbar: (SnackbarValues?) -> Unit,
                             onComplete: (File?) -> Unit,
) : RecordVideoLauncher {

    // The holder is remembered so the launch callback and the result callback see the same
    // instance across recompositions.
    val tfc = remember {
        TempFileClass()
    }

    val launchVideoRecordLauncher =
        recordVideoLauncher(
            onComplete,
            tfc
        )

    // A new temp file is made on every launch, and its Uri is the capture target.
    val launchVideoRecordLauncherCallback = {
        val uri = tfc.makeTempFileForCapture(FileTypes.VIDEO)
        launchVideoRecordLauncher.launchWithTimestamp(uri, setIntentTimestamp)
    }

    val launchCameraPermissionCallback = cameraPermissionLauncher(
        launchVideoRecordLauncherCallback,
        setSnackbar,
        setIntentTimestamp
    )

    val launchCameraPermissionLauncher = {
        launchCameraPermissionCallback.launchWithTimestamp(CAMERA, setIntentTimestamp)
    }

    // Rebuilt when either launcher changes, so the wrapped callbacks use the current launchers.
    val recordVideoLauncher = remember(launchVideoRecordLauncher, launchCameraPermissionCallback) {
        RecordVideoLauncher(
            launchVideoRecordLauncherCallback,
            launchCameraPermissionLauncher
        )
    }

    return recordVideoLauncher
}

@Composable
@Suppress("deprecation")
fun recordVideoLauncher(
    onComplete: (File?) -> Unit,
    tempFile: TempFileClass,
) = rememberLauncherForActivityResult(
    contract = ActivityResultContracts.CaptureVideo()
) {
    // A false result reports null, so the temp file is passed on only after a successful capture.
    if (it) {
        onComplete(tempFile.tempFile)
    } else {
        onComplete(null)
    }
    // The file reference is cleared only after onComplete has run, so the callback still receives
    // the file first.
    tempFile.clearTempFileValue()
}
