/*
 * Tap handler that always toggles the selection of its bound message in the thread view model,
 * ignoring the tap offset.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.ui.geometry.Offset

import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.screens.thread.ThreadViewModel

class GroupReceivedIconToggleTap(
    private val threadViewModel: ThreadViewModel,
    private val message: MsmMessage
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        threadViewModel.toggleSelectMessage(message)
    }
}
