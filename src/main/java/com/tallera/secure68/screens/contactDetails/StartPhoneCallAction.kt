package com.tallera.secure68.screens.contactDetails

import android.content.Context
import com.tallera.secure68.utils.launchers.PhoneCallLauncher

/**
 * Starts a phone call to [phoneNumber] through the given [PhoneCallLauncher]
 */
class StartPhoneCallAction(
    private val phoneLauncher: PhoneCallLauncher,
    private val phoneNumber: String,
    private val context: Context
    ) : () -> Unit {
    /**
     * The number and context are fixed when built; each invoke starts a new call sequence.
     */
    override fun invoke() = phoneLauncher.startPhoneCallSequence(phoneNumber, context)
}
