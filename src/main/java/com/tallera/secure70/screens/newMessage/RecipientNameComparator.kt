/*
 * Orders recipients by their name values using compareValues, so the result follows the names'
 * natural ordering.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.secure70.models.Recipient

internal class RecipientNameComparator<T> : Comparator<Recipient> {
    override fun compare(
        a: Recipient,
        b: Recipient,
    ): Int = compareValues(a.name, b.name)
}
