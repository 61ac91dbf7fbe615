/*
 * Bundles a phone number and context so that invoking the action starts the launcher's call
 * sequence.
 */
package com.tallera.secure70.screens.contactDetails

import android.content.Context

import com.tallera.secure70.utils.launchers.PhoneCallLauncher

class PhoneCallAction(private val phoneLauncher: PhoneCallLauncher, private val phoneNumber: String, private val context: Context) : () -> Unit{
    override fun invoke() {
        phoneLauncher.startPhoneCallSequence(phoneNumber, context)
    }

}
