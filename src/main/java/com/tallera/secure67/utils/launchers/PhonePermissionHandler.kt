/*
 * Holds the number that is waiting on a CALL_PHONE grant and builds the permission launcher that
 * dials it. The number must be set through setCallPermissionDialString before the request is
 * launched. On grant the stored number is dialed and then cleared. Nothing is dialed if no number
 * was stored. The denial message is passed to the shared permission helper.
 */
package com.tallera.secure67.utils.launchers

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.rememberPermissionLauncher

class PhonePermissionHandler {
    private var callPermissionDialString: String? = null

    val setCallPermissionDialString : (phoneNumber : String?) -> Unit = {phoneNumberToCall ->
        callPermissionDialString = phoneNumberToCall
    }
    @Composable
    fun phoneCallPermissionLauncher(
        setSnackbar : (SnackbarValues) -> Unit,
        setIntentTimestamp : () -> Unit
    ): ManagedActivityResultLauncher<String, Boolean> {
        val context = LocalContext.current
        val permissionLauncher = rememberPermissionLauncher(
            onGranted = {
                callPermissionDialString?.let {phoneNumberToCall ->
                    PhoneUtils.makeCall(phoneNumberToCall, context)
                    // Cleared after dialing so that a later grant does not call the same number
                    // again.
                    setCallPermissionDialString(null)

                }
            },
            setSnackbar = setSnackbar,
            snackbarMessage = "Phone permission denied",
            setIntentTimestamp = setIntentTimestamp
        )
        return permissionLauncher
    }
}
