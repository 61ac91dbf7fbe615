/*
 * Writes each new search text into the MutableState, so composables reading it recompose.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.runtime.MutableState

private class SearchTextSetter(
    private val searchText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        searchText.value = value
    }
}
