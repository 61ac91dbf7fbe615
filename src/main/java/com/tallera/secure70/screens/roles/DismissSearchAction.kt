/*
 * Deactivates search and then empties its text, doing the same two steps in the same order as
 * ClearSearchAction.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

internal class DismissSearchAction(
    private var setSearchActive: (Boolean) -> Unit,
    private var searchText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setSearchActive(false)
        searchText.value = ""
    }
}
