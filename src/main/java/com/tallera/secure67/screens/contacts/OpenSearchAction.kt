/*
 * Opens the search bar by passing true to the search-open setter.
 */
package com.tallera.secure67.screens.contacts

class OpenSearchAction(
    private val setSearchOpen: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setSearchOpen(true)
    }
}
