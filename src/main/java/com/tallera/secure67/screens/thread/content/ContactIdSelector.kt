/*
 * Maps a message recipient to its contactId, for use as a list item key.
 */
package com.tallera.secure67.screens.thread.content

import com.tallera.secure67.networking.responseClasses.MessageInfo

private object ContactIdSelector: (MessageInfo) -> Any {

    override fun invoke(recipient: MessageInfo): Any {
        return recipient.contactId
    }
}
