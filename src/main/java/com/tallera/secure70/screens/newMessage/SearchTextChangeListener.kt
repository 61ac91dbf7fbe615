/*
 * Writes each new search text into the MutableState, so composables that read that state recompose
 * with the new value.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.runtime.MutableState

private class SearchTextChangeListener(
    private val searchText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        searchText.value = text
    }
}
