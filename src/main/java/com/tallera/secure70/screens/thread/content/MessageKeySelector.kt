/*
 * Returns a MessageInfo's key, fitting the per-item function that IndexedItemKey expects.
 */
package com.tallera.secure70.screens.thread.content

import com.tallera.secure70.networking.resultClasses.MessageInfo

private object MessageKeySelector : (MessageInfo) -> Any? {
    override fun invoke(messageInfo: MessageInfo): Any? {
        return messageInfo.key
    }
}
