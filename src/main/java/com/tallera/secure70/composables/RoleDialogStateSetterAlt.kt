/*
 * Stores the given value in the shared role-details MutableState, which recomposes any composable
 * that reads it.
 */
package com.tallera.secure70.composables

import androidx.compose.runtime.MutableState

class RoleDialogStateSetterAlt(
    private val showRoleDetailsDialogState: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        showRoleDetailsDialogState.value = value
    }
}
