/*
 * Writes the away message the user picks, or null, into shared Compose state, so composables
 * reading that state recompose.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState
import com.tallera.secure68.networking.responseClasses.AwayMessage

internal class AwayMessageSelectionSetter(
    private val selectedMessage: MutableState<AwayMessage?>,
) : (AwayMessage?) -> Unit {
    override fun invoke(message: AwayMessage?) {
        selectedMessage.value = message
    }
}
