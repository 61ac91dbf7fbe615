/*
 * Binds a phone number and context so each invocation starts the launcher's phone-call sequence
 * for that number.
 */
package com.tallera.secure67.screens.contactDetails

import android.content.Context
import com.tallera.secure67.utils.launchers.PhoneCallLauncher

internal class PhoneCallAction(
    private val phoneLauncher: PhoneCallLauncher,
    private val phoneNumber: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        phoneLauncher.startPhoneCallSequence(phoneNumber, context)
    }
}
