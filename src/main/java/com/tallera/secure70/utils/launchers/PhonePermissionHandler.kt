/*
 * Holds one pending dial string between a call-permission request and its result. The grant
 * callback places the call for that string and then clears it.
 */
package com.tallera.secure70.utils.launchers

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.rememberPermissionLauncher

class PhonePermissionHandler() {

    /**
     * This is a plain field, not Compose state, so writing it triggers no recomposition. A grant
     * with no stored string places no call.
     */
    private var callPermissionDialString: String? = null
    val setCallPermissionDialString: (String?) -> Unit = { dialString ->
        callPermissionDialString = dialString
    }

    @Composable
    fun phoneCallPermissionLauncher(
        setSnackbar: (SnackbarValues) -> Unit,
        setIntentTimestamp: () -> Unit
    ): ManagedActivityResultLauncher<String, Boolean> {

        val context = LocalContext.current

        return rememberPermissionLauncher(
            onGranted = {
                callPermissionDialString?.let {
                    PhoneUtils.makeCall(it, context)
                    setCallPermissionDialString(null)
                }
            },
            setSnackbar,
            "Phone permission denied",
            setIntentTimestamp
        )
    }
}
