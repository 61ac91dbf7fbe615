/*
 * Empties the search text and leaves the search bar's open state untouched.
 */
package com.tallera.secure67.screens.contacts

class ClearSearchTextAction(
    private val setSearchText: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        setSearchText("")
    }
}
