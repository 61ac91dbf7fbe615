/*
 * Builds a document-opening launcher and wraps it in a FileLauncher that stays the same across
 * recompositions. The picked Uri, or null if the picker was cancelled, goes to onComplete.
 */
@file:JvmName("FileLauncherKt")

package com.tallera.secure70.utils.launchers

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberFileLauncher(
    setIntentTimestamp: () -> Unit,
    fileTypes: Array<String>,
    onComplete: (Uri?) -> (Unit)
): FileLauncher {

    val contract = ActivityResultContracts.OpenDocument()
    val launcher = rememberLauncherForActivityResult(contract = contract, onComplete)

    // Keyed on the launcher only, so fileTypes and setIntentTimestamp are fixed when the
    // FileLauncher is first built. Later values are ignored until the launcher changes.
    return remember(launcher) {
        FileLauncher(
            launcher = launcher,
            fileTypes = fileTypes,
            setIntentTimestamp = setIntentTimestamp
        )
    }
}
