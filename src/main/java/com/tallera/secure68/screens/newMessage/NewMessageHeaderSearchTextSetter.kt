package com.tallera.secure68.screens.newMessage

import androidx.compose.runtime.MutableState

/**
 * Every value is stored exactly as given, including an empty string.
 */
private class NewMessageHeaderSearchTextSetter(
    private val searchTextState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Writes through the delegated search text state
        searchTextState.value = value
    }
}
