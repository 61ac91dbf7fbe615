/*
 * Builds a PhoneCallLauncher during composition and connects it to the dial-mode dialog and the
 * CALL_PHONE permission request. The dialog composable is emitted on every recomposition. The
 * permission handler is remembered, so the dial string it stores survives until the permission
 * result arrives.
 */
@file:JvmName("PhoneCallLauncherKt")

package com.tallera.secure68.utils.launchers

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.secure68.networking.responseClasses.LoginResult
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun rememberPhoneCallLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    loginResult: MutableStateFlow<LoginResult>,
): PhoneCallLauncher {
    val phoneDialogSelection = remember { DialModeSelection() }
    phoneDialogSelection.DialSelectionDialog()

    val permissionHandler = remember { PhonePermissionHandler() }

    val launcher = permissionHandler.phoneCallPermissionLauncher(
        setSnackbar = setSnackbar,
        setIntentTimestamp = setIntentTimestamp,
    )

    // Passes null to the same setter the launcher uses to show dial options. It then stores the
    // dial string for the granted callback and launches the CALL_PHONE request.
    val launchPhonePermissionLauncher: (String) -> Unit = { dialString ->
        phoneDialogSelection.setPhoneDialog(null)
        permissionHandler.setCallPermissionDialString(dialString)
        launcher.launchWithTimestamp(
            Manifest.permission.CALL_PHONE,
            setIntentTimestamp
        )
    }

    // The launcher is rebuilt only when the permission launcher changes; until then it keeps the
    // lambdas captured when it was first built.
    return remember(launcher) {
        PhoneCallLauncher(
            launchPermissionLauncher = launchPhonePermissionLauncher,
            loginResult = loginResult,
            setDialogVisibleState = phoneDialogSelection.setPhoneDialog,
        )
    }
}
