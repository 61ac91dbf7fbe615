/*
 * Writes the given integer into a MutableState, so Compose code reading that state recomposes with
 * the new value.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.runtime.MutableState

internal class NewMessageRoleDetailsDialogSetter(
    private val showRoleDetailsDialogState: MutableState<Int>,
) : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        showRoleDetailsDialogState.value = value
    }
}
