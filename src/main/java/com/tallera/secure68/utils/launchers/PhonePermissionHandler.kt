/*
 * Holds the number that is waiting for CALL_PHONE permission and supplies the launcher whose
 * granted callback dials it. The caller stores the dial string with setCallPermissionDialString
 * before launching the request. On grant, the stored string is dialed once and then cleared.
 */
package com.tallera.secure68.utils.launchers

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.rememberPermissionLauncher

class PhonePermissionHandler {
    private var callPermissionDialString: String? = null
    val setCallPermissionDialString: (String?) -> Unit = {
        callPermissionDialString = it
    }

    @Composable
    fun phoneCallPermissionLauncher(
        setSnackbar: (SnackbarValues) -> Unit,
        setIntentTimestamp: () -> Unit,
    ): ManagedActivityResultLauncher<String, Boolean> {
        val context = LocalContext.current

        val launchPermissionLauncher = rememberPermissionLauncher(
            onGranted = {
                callPermissionDialString?.let {
                    PhoneUtils.makeCall(it, context)
                    setCallPermissionDialString(null)
                }
            },
            setSnackbar = setSnackbar,
            snackbarMessage = "Phone permission denied",
            setIntentTimestamp = setIntentTimestamp,
        )
        return launchPermissionLauncher
    }
}
