/*
 * Zero-argument callback that passes its bound message to the supplied showMessageDetails
 * function.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.networking.responseClasses.MsmMessage

class MessageTextShowDetails(
    private val showMessageDetails: (MsmMessage) -> Unit,
    private val message: MsmMessage
): () -> Unit {
    override fun invoke() {
        showMessageDetails(message)
    }
}
