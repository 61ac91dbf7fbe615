/*
 * Selection callback that stores the given message in the shared selected-message state; passing
 * null clears the selection.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState
import com.tallera.secure67.networking.responseClasses.AwayMessage

internal class SetSelectedMessage(private val selectedMessage: MutableState<AwayMessage?>) : (AwayMessage?) -> Unit {
    override fun invoke(it: AwayMessage?) {
        this.selectedMessage.value = it
    }
}
