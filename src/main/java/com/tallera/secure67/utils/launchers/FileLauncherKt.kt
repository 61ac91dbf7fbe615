/*
 * Builds and remembers a FileLauncher on the OpenDocument contract. The picked Uri goes to
 * onComplete, or null if the user cancels.
 */
@file:JvmName("FileLauncherKt")

package com.tallera.secure67.utils.launchers

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberFileLauncher(
    setIntentTimestamp: () -> Unit,
    fileTypes: Array<String>,
    onComplete: (Uri?) -> Unit
): FileLauncher {
    val contract = ActivityResultContracts.OpenDocument()
    val onResult = remember(onComplete) { { uri: Uri? -> onComplete(uri) } }
    val fileSelectorLauncher =
        rememberLauncherForActivityResult(contract, onResult)

    // Keyed only on the launcher, so a new fileTypes or setIntentTimestamp passed on recomposition
    // is not used until the launcher changes.
    return remember(fileSelectorLauncher) {
        FileLauncher(fileSelectorLauncher, fileTypes, setIntentTimestamp)
    }
}
