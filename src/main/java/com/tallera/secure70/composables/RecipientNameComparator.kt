/*
 * Orders recipients by name without regard to case by lowercasing both names, so "bob" sorts
 * before "Carol".
 */
package com.tallera.secure70.composables

import com.tallera.secure70.models.Recipient

import java.util.Comparator

import kotlin.comparisons.compareValues

class RecipientNameComparator<T> : Comparator<Recipient> {
    override fun compare(first: Recipient, second: Recipient): Int {
        return compareValues(first.name.lowercase(), second.name.lowercase())
    }
}
