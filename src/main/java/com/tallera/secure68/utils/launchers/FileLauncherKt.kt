/*
 * Builds a FileLauncher inside composition around an OpenDocument launcher. The picked document's
 * Uri, or null if nothing is picked, goes to onComplete.
 */
@file:JvmName("FileLauncherKt")

package com.tallera.secure68.utils.launchers

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberFileLauncher(
    setIntentTimestamp: () -> Unit,
    fileTypes: Array<String>,
    onComplete: (fileUri: Uri?) -> Unit,
) : FileLauncher {
    val contract = ActivityResultContracts.OpenDocument()

    val launcher = rememberLauncherForActivityResult(
        contract = contract,
        onResult = { fileUri -> onComplete(fileUri) },
    )

    // Rebuilt only when the launcher instance changes, so fileTypes and setIntentTimestamp from
    // later recompositions are not picked up until then.
    return remember(launcher) {
        FileLauncher(
            launcher = launcher,
            fileTypes = fileTypes,
            setIntentTimestamp = setIntentTimestamp
        )
    }
}
