/*
 * Keys each message by its messageId and ignores the index, so keys follow messages when their
 * positions shift.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.ThreadMessage

internal object ThreadMessageKey : (Int, ThreadMessage) -> Any? {
    override fun invoke(
        index: Int,
        message: ThreadMessage
    ): Any? =
        message.messageId
}
