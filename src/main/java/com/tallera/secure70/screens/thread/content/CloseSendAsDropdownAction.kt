/*
 * A callback that collapses the send-as dropdown by writing false to its shared Compose state.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState

class CloseSendAsDropdownAction(
    private val sendAsDropdownExpanded: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        sendAsDropdownExpanded.value = false
    }
}
