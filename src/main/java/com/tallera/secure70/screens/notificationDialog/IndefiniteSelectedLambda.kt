/*
 * Callback that writes the toggled indefinite flag into the shared state, with no check on the
 * away limit.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState

internal class IndefiniteSelectedLambda(
    private val indefiniteSelected: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        indefiniteSelected.value = value
    }
}
