/*
 * Builds a stable lazy-list key from the circle id and contact id, ignoring the index.
 */
package com.tallera.secure68.screens.contacts

import com.tallera.secure68.models.Circle

internal class CircleKey(
    private val circle: Circle
) : (Int, Int) -> Any {
    /**
     * Circle 3 with contact 17 gives "3.17", so the same contact listed under two circles gets two
     * distinct keys.
     */
    override fun invoke(index: Int, contactId: Int): Any = "${circle.circleId}.$contactId"
}
