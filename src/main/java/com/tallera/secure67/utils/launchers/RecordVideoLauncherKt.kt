/*
 * Builds a RecordVideoLauncher that records video into a temp file and reports the result. Each
 * recording creates a temp file in the shared TempFileClass and passes that file's provider URI to
 * the capture contract. The result callback hands back the file on success or null on failure,
 * then clears it. When CAMERA is missing, the permission launcher is started, and the recording
 * lambda is passed to cameraPermissionLauncher.
 */
@file:JvmName("RecordVideoLauncherKt")

package com.tallera.secure67.utils.launchers

import android.Manifest
import android.annotation.SuppressLint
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

@SuppressLint("RememberReturnType")
@Composable
fun rememberRecordVideoLauncher(
    setIntentTimestamp : () -> Unit,
    setSnackbar : (SnackbarValues) ->Unit,
    onComplete : (File?) -> Unit
): RecordVideoLauncher {

    // Remembered so that the temp file set before launch is still held when the result callback
    // runs after recompositions.
    val tfc = remember { TempFileClass() }
    val recordVideoLauncher = recordVideoLauncher(onComplete, tfc)
    // A new temp file is made on every launch, right before the capture starts.
    val launchVideoLauncher = {
        val uri = tfc.makeTempFileForCapture(FileTypes.VIDEO)
        recordVideoLauncher.launchWithTimestamp(
            input = uri, setTimestamp = setIntentTimestamp)
    }
    val cameraAskPermissionLauncher = cameraPermissionLauncher(launchVideoLauncher,
        setSnackbar,setIntentTimestamp)
    val launchPermissionLauncher : () -> Unit ={
        cameraAskPermissionLauncher.launchWithTimestamp(
            Manifest.permission.CAMERA, setIntentTimestamp
        )
    }
    // Rebuilt only when either activity launcher instance changes.
    val recordVideoLaunchClass = remember(recordVideoLauncher,cameraAskPermissionLauncher) {
        RecordVideoLauncher(
            launchRecordVideoLauncher = launchVideoLauncher,
            launchCameraPermissionLauncher = launchPermissionLauncher
        )
    }
    return recordVideoLaunchClass
}
@Composable
fun recordVideoLauncher(
    onComplete: (File?) -> Unit,
    tempFile: TempFileClass
): ManagedActivityResultLauncher<Uri, Boolean> {
    return rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CaptureVideo()
    ) { ok : Boolean ->
        if (ok) onComplete(tempFile.tempFile)
        else  onComplete(null)
        // Cleared after either outcome so that a later capture never reports an earlier file.
        tempFile.clearTempFileValue()
    }
}
