/*
 * Records video into a temp file. The remembered temp-file holder supplies the target Uri for
 * CaptureVideo, and the result callback passes that file to onComplete, or null on failure.
 * RecordVideoLauncher checks CAMERA first and requests it through a separate launcher when it is
 * missing. The launch lambda and the result callback share the holder, so a file is created before
 * each launch and cleared after each result.
 */
package com.tallera.secure70.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.enums.FileTypes
import java.io.File

class RecordVideoLauncher(
    private val launchRecordVideoLauncher: () -> Unit,
    private val launchCameraPermissionLauncher: () -> Unit,
) {
    fun launchRecordVideo(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // If the permission is held but the device has no camera, nothing is launched and
            // onComplete never runs.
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
    setSnackbar: (SnackbarValues) -> Unit,
    onComplete: (File?) -> Unit
): RecordVideoLauncher {
    val tempFileClass = remember { TempFileClass() }
    val captureVideoLauncher = recordVideoLauncher(
        onComplete = onComplete,
        tempFile = tempFileClass
    )

    // Each launch makes a new temp file, and its Uri becomes the capture destination.
    val launchVideoRecordLauncher = {
        val result = tempFileClass.makeTempFileForCapture(FileTypes.VIDEO)
        captureVideoLauncher.launchWithTimestamp(result, setIntentTimestamp)
    }

    val cameraPermissionLauncher = cameraPermissionLauncher(
        launchVideoRecordLauncher,
        setSnackbar,
        setIntentTimestamp
    )

    val launchCameraPermissionLauncher =
        { cameraPermissionLauncher.launchWithTimestamp(Manifest.permission.CAMERA, setIntentTimestamp) }


    // Keyed on both launchers, so the captured lambdas are replaced whenever either launcher
    // instance changes.
    return remember(captureVideoLauncher, cameraPermissionLauncher) {
        RecordVideoLauncher(
             launchRecordVideoLauncher = launchVideoRecordLauncher,
            launchCameraPermissionLauncher = launchCameraPermissionLauncher
        )
    }
}

@Composable
fun recordVideoLauncher(
    onComplete: (File?) -> Unit,
    tempFile: TempFileClass
): ManagedActivityResultLauncher<Uri, Boolean> = rememberLauncherForActivityResult(
    contract = ActivityResultContracts.CaptureVideo(),
    onResult = {
        if (it) {
            // onComplete runs before the clear below because it reads tempFile.tempFile. The clear
            // runs after both success and failure.
            onComplete(tempFile.tempFile)
        } else {
            onComplete.invoke(null)
        }
        tempFile.clearTempFileValue()
    }
)
