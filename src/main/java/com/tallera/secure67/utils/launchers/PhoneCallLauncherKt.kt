/*
 * Builds a PhoneCallLauncher inside Compose and routes its missing-permission case to a CALL_PHONE
 * request. The dial-mode selection and permission handler are remembered across recompositions.
 * When permission is missing, the number is first stored in the handler, where its grant callback
 * can read it, and only then is the request launched with a timestamp.
 */
@file:JvmName("PhoneCallLauncherKt")

package com.tallera.secure67.utils.launchers

import android.Manifest
import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp

@SuppressLint("RememberReturnType")
@Composable
fun rememberPhoneCallLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
): PhoneCallLauncher {
    val dialModeSelection = remember { DialModeSelection() }

    dialModeSelection.DialSelectionDialog()

    val phoneCallPermissionHandler= remember{ PhonePermissionHandler()}
    val permLauncher = phoneCallPermissionHandler.phoneCallPermissionLauncher(
        setSnackbar, setIntentTimestamp
    )

    val launchPermissionLauncher: (String) -> Unit = { originalNumber: String->
        dialModeSelection.setPhoneDialog.invoke(null)
        phoneCallPermissionHandler
            .setCallPermissionDialString.invoke(originalNumber)
        permLauncher.launchWithTimestamp(Manifest.permission.CALL_PHONE, setIntentTimestamp)
    }
    // Keyed on permLauncher, so a new PhoneCallLauncher with a fresh lambda is built only when the
    // permission launcher instance changes.
    val phoneCallLauncher = remember(permLauncher) {
        PhoneCallLauncher(
            launchPermissionLauncher = launchPermissionLauncher)
    }
    return phoneCallLauncher
}
