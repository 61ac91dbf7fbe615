/*
 * Starts a phone call for a non-empty number: when CALL_PHONE is already granted it dials at once
 * through PhoneUtils, otherwise it passes the number to the callback given at construction.
 */
package com.tallera.secure67.utils.launchers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PhoneCallLauncher(
private val launchPermissionLauncher : (string : String) -> Unit
) {
    fun startPhoneCallSequence(originalNumber: String,context: Context) {
        // An empty number does nothing, so no call is placed and no permission is requested.
        if (originalNumber.isEmpty()) return
        makeNormalCall(originalNumber,context)
    }

    private fun makeNormalCall(originalNumber: String,context: Context) {
        checkPermissionAndCall(originalNumber,context)
    }

    private fun checkPermissionAndCall(phoneNumberToCall: String, context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            PhoneUtils.makeCall(phoneNumberToCall, context) //Actual dialer start
        } else {
            launchPermissionLauncher(phoneNumberToCall)
        }
    }
}
