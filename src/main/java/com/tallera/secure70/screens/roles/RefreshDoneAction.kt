/*
 * Marks refreshing as finished by setting the shared isRefreshing state to false.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.runtime.MutableState

internal class RefreshDoneAction(private var isRefreshing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isRefreshing.value = false
    }
}
