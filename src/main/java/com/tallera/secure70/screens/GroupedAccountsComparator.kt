/*
 * Orders two Number values by their Int values, so 2.9 and 2.1 compare equal.
 */
package com.tallera.secure70.screens

private class GroupedAccountsComparator<T> : Comparator<Any> {

    override fun compare(a: Any, b: Any): Int {
        val first: Int = (a as Number).toInt()
        val second: Int = (b as Number).toInt()
        return compareValues(first, second)
    }

}
