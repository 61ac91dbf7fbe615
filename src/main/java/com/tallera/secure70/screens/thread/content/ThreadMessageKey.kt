/*
 * Keys items by message id and ignores the index, so keys stay stable when messages shift.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.ThreadMessage

object ThreadMessageKey : (Int, ThreadMessage) -> Any? {
    override fun invoke(index: Int, message: ThreadMessage): Any? = message.messageId
}
