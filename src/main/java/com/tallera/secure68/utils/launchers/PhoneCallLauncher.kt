/*
 * Starts an outgoing call using the dialing mode in the login configuration.
 * startPhoneCallSequence either dials the number directly, prefixes it for DISA dialing, or passes
 * two options to setDialogVisibleState so the user can choose. Every path ends in
 * checkPermissionAndCall. It dials through PhoneUtils when CALL_PHONE is granted; otherwise it
 * passes the final dial string to launchPermissionLauncher so the number can be dialed after the
 * permission prompt.
 */
package com.tallera.secure68.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.tallera.secure68.models.enums.DialingMode
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.utils.launchers.DialModeSelection.DialModeOption
import kotlinx.coroutines.flow.MutableStateFlow

class PhoneCallLauncher(
    private val launchPermissionLauncher: (String) -> Unit,
    private val loginResult: MutableStateFlow<LoginResult>,
    private val setDialogVisibleState: (List<DialModeOption>) -> Unit,
) {
    fun startPhoneCallSequence(
        originalNumber: String,
        context: Context
    ) {
        // An empty number makes no call and shows no dialog.
        if (originalNumber.isEmpty()) return
        // The mode is read from the flow's current value on each call, so a newer login result
        // takes effect without rebuilding the launcher.
        val mode = loginResult.value.data.configuration.dialingMode
        when (mode) {
            DialingMode.Phone -> makeNormalCall(originalNumber, context)
            DialingMode.Disa -> makeDisaCall(originalNumber, context)
            // Each option captures the number and context, so dialing happens only when the user
            // picks it. Any mode not matched here makes no call.
            DialingMode.Option -> {
                setDialogVisibleState(
                    listOf(
                        DialModeOption("Dial Direct") {
                            makeNormalCall(originalNumber, context)
                        },
                        DialModeOption("Mask my phone number") {
                            makeDisaCall(originalNumber, context)
                        }
                    )
                )
            }
            else -> {}
        }
    }

    private fun makeNormalCall(originalNumber: String, context: Context) {
        checkPermissionAndCall(originalNumber, context)
    }

    private fun makeDisaCall(originalNumber: String, context: Context) {
        val disaNum = disaString(originalNumber)
        checkPermissionAndCall(disaNum, context)
    }

    private fun checkPermissionAndCall(
        phoneNumberToCall: String,
        context: Context
    ) {
        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            PhoneUtils.makeCall(phoneNumberToCall, context)
        } else {
            launchPermissionLauncher(phoneNumberToCall)
        }
    }

    // Prefixes the number with the configured DISA access number and code.
    private fun disaString(dialString: String): String {
        val disaNum = loginResult.value.data.configuration.genesisDisaNum
        val code = loginResult.value.data.configuration.genesisCode
        // This is plain concatenation with no separators: access number 5550100, code 42 and
        // number 123 give 555010042123.
        return disaNum + code + dialString
    }
}
