/*
 * Returns each recipient's key as its list item key and ignores the index argument.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.Recipient

private object RecipientKeySelector : (Int, Recipient) -> Any {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") index: Int,
        recipient: Recipient,
    ): Any = recipient.key
}
