/*
 * Closes the search and empties its text, so reopening search starts from an empty query.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

internal class ClearSearchAction(
    private var setSearchActive: (Boolean) -> Unit,
    private var searchText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setSearchActive(false)
        searchText.value = ""
    }
}
