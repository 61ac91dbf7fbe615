/*
 * Builds list keys of the form circleId.recipientKey, so a recipient listed under two circles gets
 * two distinct keys.
 */
package com.tallera.secure70.composables

import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.Recipient

class CircleRecipientKey(
    private val circle: Circle,
) : (Int, Recipient) -> Any {
    override fun invoke(index: Int, recipient: Recipient): Any {
        return "${circle.circleId}.${recipient.key}"
    }
}
