/*
 * Tap-gesture callback that toggles the bound message's selection in the view model, ignoring the
 * tap offset so any position counts.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.ui.geometry.Offset
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel

internal class ToggleSelectOnTap(private val threadViewModel: ThreadViewModel, private val message: ThreadMessage) :
    (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        threadViewModel.toggleSelectMessage(message)
    }
}
