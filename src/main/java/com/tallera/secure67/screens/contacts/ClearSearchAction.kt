/*
 * Closes the search bar and resets its text to empty, so reopening it starts from a blank query.
 */
package com.tallera.secure67.screens.contacts

class ClearSearchAction(
    private val setSearchOpen: (Boolean) -> Unit,
    private val setSearchText: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        setSearchOpen(false)
        setSearchText("")
    }
}
