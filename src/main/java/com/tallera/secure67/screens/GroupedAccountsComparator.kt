/*
 * Orders non-null Int values ascending; a null argument throws NullPointerException.
 */
package com.tallera.secure67.screens

import kotlin.comparisons.compareValues

class GroupedAccountsComparator<T>: java.util.Comparator<Int> {
    override fun compare(o1: Int?, o2: Int?): Int {
        return compareValues(o1!!, o2!!)
    }
}
