/*
 * Closes the search and resets its text to empty as one no-argument callback.
 */
package com.tallera.secure68.screens.contacts

internal class ClearSearchAction(
    private val setSearchOpen: (Boolean) -> Unit,
    private val setSearchText: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        setSearchOpen(false)
        setSearchText("")
    }
}
