/*
 * Binds one message to a details callback so it can be passed as a no-argument click handler.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.ThreadMessage

class MessageTextShowDetails(
    private val showMessageDetails: (ThreadMessage) -> Unit,
    private val message: ThreadMessage
): () -> Unit {
    override fun invoke() {
        showMessageDetails(message)
    }
}
