/*
 * Builds a remembered launcher that requests one runtime permission and routes the result. A grant
 * calls onGranted. A denial shows a snackbar whose Settings action first calls setIntentTimestamp,
 * then opens the app's system settings page. Callers start the request by launching it with a
 * permission string.
 */
package com.tallera.common.composables

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.tallera.common.utils.goToSystemAppSettings

@Composable
fun rememberPermissionLauncher(
    onGranted: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    snackbarMessage: String,
    setIntentTimestamp: () -> Unit
): ManagedActivityResultLauncher<String, Boolean> {
    // Read during composition because the result callback and snackbar action run later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    return rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            onGranted()
        } else {
            // A denial only reports through the snackbar and does not ask again, so any retry is
            // left to the user.
            setSnackbar(
                SnackbarValues(
                    message = snackbarMessage,
                    actionLabel = "Settings",
                    action = {
                        setIntentTimestamp()
                        goToSystemAppSettings(context = context)
                    }
                )
            )
        }
    }
}
