/*
 * Writes each new value from the search field into the shared searchText state.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

internal class SearchTextUpdater(private var searchText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        searchText.value = text
    }
}
