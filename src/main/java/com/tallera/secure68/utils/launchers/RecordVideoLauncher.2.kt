package com.tallera.secure68.utils.launchers

import android.Manifest.permission.CAMERA
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.enums.FileTypes
import java.io.File

class RecordVideoLauncher(
    val launchVideoRecordLauncher: () -> Unit,
    val launchCameraPermissionLauncher: () -> Unit
)

@Composable
fun rememberRecordVideoLauncher(
                             setIntentTimestamp: () -> Unit,
                             setSnackbar: (SnackbarValues?) -> Unit,
                             onComplete: (File?) -> Unit,
) : RecordVideoLauncher {

    /**
     * Remembered so the file recorded at launch is still there when the result arrives after
     * recomposition.
     */
    val tfc = remember {
        TempFileClass()
    }

    val launchVideoRecordLauncher =
        recordVideoLauncher(
            onComplete,
            tfc
        )

    /**
     * The temp file is created and stored before launch, so the result callback can read it back.
     */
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

    /**
     * Rebuilt only when either launcher changes, not on every recomposition.
     */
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
    // A true result returns the recorded file; a cancel or failure returns null.
    if (it) {
        onComplete(tempFile.tempFile)
    } else {
        onComplete(null)
    }
    // Cleared after every result so a later failed capture never returns an earlier file.
    tempFile.clearTempFileValue()
}
