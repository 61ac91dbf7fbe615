/*
 * A (Boolean) -> Unit callback that passes each focus change unchanged to setSearchFocused.
 */
package com.tallera.secure70.screens.newMessage

private class SearchFocusChangeListener(
    private val setSearchFocused: (Boolean) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        setSearchFocused(focused)
    }
}
