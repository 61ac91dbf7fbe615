package com.tallera.secure70.screens

import androidx.compose.runtime.MutableState

/**
 * Action that toggles the links section expansion state.
 */
class ToggleLinksAction(private val linksExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        linksExpanded.value = !linksExpanded.value
    }
}
