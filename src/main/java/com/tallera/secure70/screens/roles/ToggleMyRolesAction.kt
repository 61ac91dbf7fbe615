/*
 * Flips the showMyRoles flag, so two calls in a row restore its original value.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

internal class ToggleMyRolesAction(private var showMyRoles: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMyRoles.value = !showMyRoles.value
    }
}
