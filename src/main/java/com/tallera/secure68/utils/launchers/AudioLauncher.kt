/*
 * Builds a remembered audio-recording launcher for Compose: a boolean state decides whether
 * AudioRecordDialog is shown. Opening the dialog is exposed as a direct action and is also the
 * onGranted callback of a RECORD_AUDIO permission launcher. The dialog's saveAudio result is
 * passed straight to onComplete.
 */
package com.tallera.secure68.utils.launchers

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.tallera.common.composables.AudioRecordDialog
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.composables.rememberPermissionLauncher
import com.tallera.common.enums.FileTypes
import com.tallera.secure68.utils.makeTempAttachmentFile
import java.io.File

@Composable
fun rememberAudioLauncher(setIntentTimestamp: () -> Unit, setSnackbar: (SnackbarValues?) -> Unit, onComplete: (File?) -> Unit): RecordAudioLauncher
{
    // The flag lives across recompositions; setting it to true composes the dialog and setting it
    // to false removes it.
    val (showAudioRecordDialog, setAudioRecordDialog) = remember {
        mutableStateOf(false)
    }

    if (showAudioRecordDialog) {
        // Because this remember sits inside the if, the file is made once per dialog showing and
        // dropped when the branch leaves composition, so each opening gets a new file.
        val audioTempFile = remember { makeTempAttachmentFile(FileTypes.AUDIO) }
        AudioRecordDialog(outputFile = audioTempFile,
            closeDialog = { setAudioRecordDialog(false) },
            saveAudio = {
                onComplete(it)
            })
    }


    val launchAudioRecorder: () -> Unit = {
        setAudioRecordDialog(true)
    }

    val audioPermissionLauncher = microphonePermissionLauncher(
        onGranted = launchAudioRecorder,
        setSnackbar = setSnackbar,
        setIntentTimestamp = setIntentTimestamp
    )

    val launchAudioPermissionLauncher: () -> Unit = {
        audioPermissionLauncher.launchWithTimestamp(
            Manifest.permission.RECORD_AUDIO,
            setIntentTimestamp
        )
    }

    // Only a new permission launcher rebuilds the result, so the lambdas kept are those captured
    // when it was created.
    return remember(audioPermissionLauncher) {
         RecordAudioLauncher(
            launchAudioRecorder = launchAudioRecorder,
            launchRecordAudioPermissionLauncher = launchAudioPermissionLauncher
        )
    }

}


/**
 * Returns a launcher whose input is a permission string and whose result is whether it was
 * granted, with a fixed denial message.
 */
@Composable
fun microphonePermissionLauncher(
    onGranted: () -> Unit,
    setSnackbar: (SnackbarValues?) -> Unit,
    setIntentTimestamp: () -> Unit
): ManagedActivityResultLauncher<String, Boolean> {
    val requestPermissionLauncher = rememberPermissionLauncher(
        onGranted = onGranted,
        setSnackbar = setSnackbar,
        snackbarMessage = "Audio permission denied",
        setIntentTimestamp = setIntentTimestamp
    )

    return requestPermissionLauncher
}
