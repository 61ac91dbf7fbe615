/*
 * Passes each search-focus change straight through to the setSearchFocused callback.
 */
package com.tallera.secure67.screens.newMessage

private class SearchFocusForwarder(
    private val setSearchFocused: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        setSearchFocused(focused)
    }
}
