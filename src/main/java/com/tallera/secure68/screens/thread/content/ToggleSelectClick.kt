/*
 * Click handler for a message row in selection mode, where each invocation toggles the bound
 * message in the view model's selection.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel

internal class ToggleSelectClick(
    private val threadViewModel: ThreadViewModel,
    private val message: ThreadMessage
) : () -> Unit {
    override fun invoke(
    ) {
        threadViewModel.toggleSelectMessage(message)
    }
}
