/*
 * Writes the given value into the role-details dialog state, so composables that read that state
 * recompose.
 */
package com.tallera.secure70.composables

import androidx.compose.runtime.MutableState

class RoleDialogStateSetter(
    private val showRoleDetailsDialogState: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        showRoleDetailsDialogState.value = value
    }
}
