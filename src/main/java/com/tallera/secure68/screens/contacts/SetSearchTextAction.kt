package com.tallera.secure68.screens.contacts

/**
 * Passes each new search string unchanged to the setter, for use as onValueChange.
 */
internal class SetSearchTextAction(private val setSearchText: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) = setSearchText(it)
}
