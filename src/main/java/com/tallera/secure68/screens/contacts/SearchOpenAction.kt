/*
 * Opens the search by passing true to the open-state setter.
 */
package com.tallera.secure68.screens.contacts

internal class SearchOpenAction(private val setSearchOpen: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = setSearchOpen(true)
}
