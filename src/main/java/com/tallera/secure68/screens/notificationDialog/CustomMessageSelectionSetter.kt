/*
 * Stores the custom message the user picks, or null to clear it, in the shared selection state.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState
import com.tallera.secure68.networking.responseClasses.AwayMessage

internal class CustomMessageSelectionSetter(
    private val selectedMessage: MutableState<AwayMessage?>,
) : (AwayMessage?) -> Unit {
    override fun invoke(message: AwayMessage?) {
        selectedMessage.value = message
    }
}
