/*
 * A function object that picks the contactId out of each MessageInfo it receives.
 */
package com.tallera.secure68.screens.thread.content

import com.tallera.secure68.networking.responseClasses.MessageInfo

private object ContactIdSelector : (MessageInfo) -> Any?{
    override fun invoke(info: MessageInfo): Any? {
        return info.contactId
    }
}
