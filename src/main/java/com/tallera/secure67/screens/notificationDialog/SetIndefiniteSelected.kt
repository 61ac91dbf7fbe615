/*
 * Boolean callback that writes each value into the shared indefinite flag, so composables reading
 * it recompose.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState

internal class SetIndefiniteSelected(private val indefiniteSelected: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        this.indefiniteSelected.value = it
    }
}
