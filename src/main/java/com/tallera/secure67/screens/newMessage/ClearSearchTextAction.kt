/*
 * Clears the search text by passing an empty string to the callback.
 */
package com.tallera.secure67.screens.newMessage

private class ClearSearchTextAction(
    private val onSearchTextChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSearchTextChange("")
    }
}
