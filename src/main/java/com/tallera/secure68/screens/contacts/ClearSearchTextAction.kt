package com.tallera.secure68.screens.contacts

/**
 * Empties only the search text and leaves the search open state as it is.
 */
internal class ClearSearchTextAction(private val setSearchText: (String) -> Unit) : () -> Unit {
    override fun invoke() = setSearchText("")
}
