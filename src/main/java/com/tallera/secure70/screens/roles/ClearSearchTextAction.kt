/*
 * Empties the search text without changing whether search is active.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

internal class ClearSearchTextAction(private var searchText: MutableState<String>) : () -> Unit {
    override fun invoke() {
        searchText.value = ""
    }
}
