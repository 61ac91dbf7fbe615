/*
 * Forwards a search-focus flag, unchanged, to the setter it wraps.
 */
package com.tallera.secure68.screens.newMessage

private class NewMessageHeaderSearchFocusSetter(
    private val setSearchFocused: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setSearchFocused(value)
    }
}
