/*
 * Resets the search text by sending an empty string to the text-change callback.
 */
package com.tallera.secure68.screens.newMessage

internal class ClearSearchTextAction(private val onSearchTextChange: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onSearchTextChange("")
    }
}
