/*
 * Places an outgoing call according to the dialing mode in the current login configuration. The
 * number is either dialed as given or prefixed for DISA, or the user picks between the two. Every
 * path ends in checkPermissionAndCall, which calls at once when CALL_PHONE is held and otherwise
 * passes the final dial string to the permission callback. rememberPhoneCallLauncher connects this
 * to a remembered DialModeSelection and PhonePermissionHandler, and the handler keeps the pending
 * string until the permission result arrives.
 */
package com.tallera.secure70.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.models.enums.DialingMode
import com.tallera.secure70.networking.resultClasses.LoginResult

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The configuration is read from loginResult on each call, so a later login update changes the
 * mode and prefix used by the next call.
 */
class PhoneCallLauncher(
    private val launchPermissionLauncher: (dialString: String) -> Unit,
    private val loginResult: MutableStateFlow<LoginResult>,
    private val setDialogVisibleState: (List<DialModeSelection.DialModeOption>?) -> Unit,
    private val dialogState: MsmDialogState,
){
    fun startPhoneCallSequence(originalNumber: String, context: Context) {
        // An empty number does nothing: no dialog and no permission request.
        if (originalNumber.isEmpty()) return

        when (loginResult.value.configuration.dialingMode) {
            DialingMode.Phone -> makeNormalCall(originalNumber, context) // Call - use the normal dial string
            DialingMode.Disa -> makeDisaCall(originalNumber, context)

            // Only offers the choice; nothing is dialed until one option's callback runs, and both
            // reuse the same number and context.
            DialingMode.Option -> {
                setDialogVisibleState(
                    listOf(
                        DialModeSelection.DialModeOption("Dial Direct") {
                            makeNormalCall(originalNumber, context)
                        },
                        DialModeSelection.DialModeOption("Mask my phone number") {
                            makeDisaCall(originalNumber, context)
                        }
                    )
                )
            } else -> { }
        }
    }

    private fun makeNormalCall(originalNumber: String, context: Context) {
        val phoneNumberToCall = originalNumber
        checkPermissionAndCall(phoneNumberToCall, context)
    }

    /**
     * When protected dialing is not allowed, a dialog offers to dial the unprefixed number
     * instead. Continue places the call before dismissing, and Cancel only dismisses.
     */
    fun makeDisaCall(originalNumber: String, context: Context) {
        // Disa call - The phone number needs to be transformed into the DISA format.
        if (loginResult.value.configuration.allowProtectedDialing) {
            makeNormalCall(disaString(originalNumber), context)
        } else {
            dialogState.setDialog(
                title = "Protected Dialing Disabled",
                text = "The option to mask your phone number has been disabled. " +
                        "If you continue, your phone number will be visible to the " +
                        "person you are calling.",
                rightButton =DialogButton(
                    "Cancel",
                    onClick = { dialogState.dismiss() }),
                leftButton = DialogButton(
                    "Continue",
                    onClick = {
                        makeNormalCall(originalNumber, context)
                        dialogState.dismiss()
                    })
            )
        }
    }

    /**
     * The string reaching here is already transformed, so after a later grant it is dialed as
     * stored and not prefixed again.
     */
    private fun checkPermissionAndCall(phoneNumberToCall: String, context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            PhoneUtils.makeCall(phoneNumberToCall, context)
        } else {
            launchPermissionLauncher(phoneNumberToCall)
        }
    }

    /**
     * This is plain concatenation with no separators: with DISA number N and code C, dialing
     * 5551234 yields N + C + 5551234.
     */
    private fun disaString(dialString: String): String {
        return (loginResult.value.configuration.genesisDisaNum +
                loginResult.value.configuration.genesisCode
                + dialString)
    }
}

@Composable
fun rememberPhoneCallLauncher(
    setIntentTimestamp: () -> Unit,
    setSnackbar: (SnackbarValues) -> Unit,
    loginResult: MutableStateFlow<LoginResult>,
    dialogState: MsmDialogState,
): PhoneCallLauncher {

    val dialModeSelection = remember { DialModeSelection() }
    dialModeSelection.DialSelectionDialog()

    val permissionHandler = remember { PhonePermissionHandler() }

    val launchPhonePermissionLauncher = permissionHandler.phoneCallPermissionLauncher(
        setSnackbar,
        setIntentTimestamp
    )

    // Stores the dial string in the handler before requesting permission, because the handler's
    // grant callback reads it back to place the call.
    val launchPermissionLauncher = { dialString: String ->
        dialModeSelection.setPhoneDialog(null)
        permissionHandler.setCallPermissionDialString(dialString)

        launchPhonePermissionLauncher.launchWithTimestamp(
            Manifest.permission.CALL_PHONE,
            setIntentTimestamp
        )
    }

    // The launcher is rebuilt only when the permission launcher instance changes; otherwise the
    // same PhoneCallLauncher is reused across recompositions.
    return remember(launchPhonePermissionLauncher) {
        PhoneCallLauncher(
            launchPermissionLauncher,
            loginResult,
            dialModeSelection.setPhoneDialog,
            dialogState)
    }
}
