/*
 * Shows an audio-recording dialog once microphone permission is held, and passes the recorded file
 * to onComplete. A remembered flag drives the dialog. launchAudioRecorder sets the flag, closing
 * the dialog clears it, and the permission launcher runs launchAudioRecorder after a grant. Both
 * entry points are wrapped in a RecordAudioLauncher that is remembered against the permission
 * launcher.
 */
package com.tallera.secure67.utils.launchers

import android.Manifest

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf

import com.tallera.common.composables.AudioRecordDialog
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.composables.rememberPermissionLauncher
import com.tallera.common.enums.FileTypes
import com.tallera.secure67.utils.makeTempAttachmentFile

import java.io.File

@Composable
fun rememberAudioLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    onComplete: (File) -> Unit,
): RecordAudioLauncher {
    // This is Compose state, so setting it to true or false recomposes and shows or hides the
    // dialog.
    var showRecordAudioDialog by remember {
        mutableStateOf(false)
    }
    if (showRecordAudioDialog) {
        // This remember sits inside the if, so it is dropped when the dialog closes and each new
        // opening makes a fresh temp file.
        val tempFile = remember { makeTempAttachmentFile(FileTypes.AUDIO) }
        AudioRecordDialog(
            closeDialog = { showRecordAudioDialog = false },
            outputFile = tempFile,
            saveAudio = { onComplete(it) },
        )
    }
    val launchAudioRecorder = {
        showRecordAudioDialog = true
    }
    val audioPermissionLauncher =
        microphonePermissionLauncher(
            launchAudioRecorder,
            setSnackbar,
            setIntentTimestamp,
        )

    val launchAudioPermissionLauncher = {
        audioPermissionLauncher.launchWithTimestamp(
            Manifest.permission.RECORD_AUDIO,
            setIntentTimestamp,
        )
    }
    return remember(audioPermissionLauncher) {
        RecordAudioLauncher(
            launchAudioRecorder,
            launchAudioPermissionLauncher,
        )
    }
}

/**
 * Passes onGranted and the audio-specific denial text on to rememberPermissionLauncher.
 */
@Composable
fun microphonePermissionLauncher(
    onGranted: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    setIntentTimestamp: () -> Unit
) =
    rememberPermissionLauncher(onGranted, setSnackbar, "Audio permission denied", setIntentTimestamp)
