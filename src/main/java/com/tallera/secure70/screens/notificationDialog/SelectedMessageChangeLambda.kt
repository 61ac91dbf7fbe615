/*
 * Callback that stores the given message, or null, as the selected message; it makes the same
 * write as the row-change callback.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState
import com.tallera.secure70.networking.resultClasses.AwayMessage

internal class SelectedMessageChangeLambda(
    private val selectedMessage: MutableState<AwayMessage?>
) : (AwayMessage?) -> Unit {
    override fun invoke(message: AwayMessage?) {
        selectedMessage.value = message
    }
}
