/*
 * A no-argument callback that resets the search by passing an empty string to onSearchTextChange.
 */
package com.tallera.secure70.screens.newMessage

private class ClearSearchAction(
    private val onSearchTextChange: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = onSearchTextChange("")
}
