/*
 * Performs the same write as SetSelectedMessage and is the setter used by away-message list rows;
 * null clears the shared selection.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState
import com.tallera.secure67.networking.responseClasses.AwayMessage

internal class SetSelectedMessageFromList(private val selectedMessage: MutableState<AwayMessage?>) : (AwayMessage?) -> Unit {
    override fun invoke(it: AwayMessage?) {
        this.selectedMessage.value = it
    }
}
