/*
 * Keys a list item by the recipient's own key and ignores its index.
 */
package com.tallera.secure70.composables

import com.tallera.secure70.models.Recipient

object RecipientKeySelector : (Int, Recipient) -> Any {
    override fun invoke(index: Int, recipient: Recipient): Any {
        return recipient.key
    }
}
