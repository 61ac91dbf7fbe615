/*
 * Writes the indefinite choice from the end-date row into its shared Boolean state.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState

internal class IndefiniteSelectedSetter(
    private val indefiniteSelected: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        indefiniteSelected.value = selected
    }
}
