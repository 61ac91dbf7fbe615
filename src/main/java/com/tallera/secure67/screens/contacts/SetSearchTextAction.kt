/*
 * Forwards each typed value from the text field to the search-text setter unchanged.
 */
package com.tallera.secure67.screens.contacts

class SetSearchTextAction(
    private val setSearchText: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSearchText(it)
    }
}
