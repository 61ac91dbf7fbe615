/*
 * Key function that ignores the index and keys each message by its messageId.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.networking.responseClasses.MsmMessage

object ThreadMessageColumnKey : (Int, MsmMessage) -> Any {
    override fun invoke(index: Int, message: MsmMessage): Any {
        return message.messageId
    }
}
