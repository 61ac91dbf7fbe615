/*
 * Click handler that passes its bound message to the supplied message-details callback when
 * invoked.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage

internal class ShowMessageDetailsClick(
    private val showMessageDetails: (ThreadMessage) -> Unit,
    private val message: ThreadMessage
) : () -> Unit {
    override fun invoke(
    ) {
        showMessageDetails(message)
    }
}
