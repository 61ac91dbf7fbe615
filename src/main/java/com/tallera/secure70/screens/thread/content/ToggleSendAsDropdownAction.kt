/*
 * A callback that flips the send-as dropdown between open and closed by negating its shared state.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState

class ToggleSendAsDropdownAction(
    private val sendAsDropdownExpanded: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        // Negating the current value means two taps return the dropdown to where it started.
        val newValue = sendAsDropdownExpanded.value.not()
        sendAsDropdownExpanded.value = newValue
    }
}
