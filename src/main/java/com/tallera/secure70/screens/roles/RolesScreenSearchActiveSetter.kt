/*
 * Turns a MutableState<Boolean> into a (Boolean) -> Unit callback that writes the given flag into
 * that state.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

private class RolesScreenSearchActiveSetter(
    private val searchActive: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        searchActive.value = it
    }
}
