/*
 * Composable wiring for audio recording: a boolean state decides whether AudioRecordDialog is
 * shown, and the grant callback of a microphone permission launcher opens that dialog. The dialog
 * opener and a permission request that records a timestamp through setIntentTimestamp are both
 * handed to RecordAudioLauncher. Saved audio files reach the caller through onComplete.
 */
package com.tallera.secure70.utils.launchers

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.tallera.common.composables.AudioRecordDialog
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.composables.rememberPermissionLauncher
import com.tallera.common.enums.FileTypes
import com.tallera.secure70.utils.makeTempAttachmentFile
import java.io.File

@Composable
fun rememberAudioLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    onComplete: (File) -> Unit
): RecordAudioLauncher {
    val (showAudioRecordDialog, setAudioRecordDialog) = remember { mutableStateOf(false) }
    if (showAudioRecordDialog) {
        // This remember sits inside the if, so it leaves composition when the dialog closes. Each
        // opening therefore calls makeTempAttachmentFile again and records to a new file, while
        // recompositions during one opening keep the same file.
        val audioFile = remember { makeTempAttachmentFile(FileTypes.AUDIO) }
        AudioRecordDialog(outputFile = audioFile,
            closeDialog = { setAudioRecordDialog(false) },
            saveAudio = { onComplete(it) }
        )
    }

    val launchAudioRecorder = { setAudioRecordDialog(true) }
    val audioPermissionLauncher = microphonePermissionLauncher(
        onGranted = { launchAudioRecorder() },
        setSnackbar = setSnackbar,
        setIntentTimestamp = setIntentTimestamp
    )
    val launchAudioPermissionLauncher = {
        audioPermissionLauncher.launchWithTimestamp(
            input = Manifest.permission.RECORD_AUDIO,
            setTimestamp = setIntentTimestamp,
        )
    }
    // Keyed on the permission launcher, so the same RecordAudioLauncher and its captured lambdas
    // are kept until that launcher instance changes.
    return remember(audioPermissionLauncher) {
        RecordAudioLauncher(
            launchAudioRecorder = launchAudioRecorder,
            launchRecordAudioPermissionLauncher = launchAudioPermissionLauncher
        )
    }
}

@Composable
fun microphonePermissionLauncher(
    onGranted: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    setIntentTimestamp: () -> Unit
): ManagedActivityResultLauncher<String, Boolean> {
    return rememberPermissionLauncher(
        onGranted = { onGranted() },
        setSnackbar = setSnackbar,
        snackbarMessage = "Audio permission denied",
        setIntentTimestamp = setIntentTimestamp
    )
}
