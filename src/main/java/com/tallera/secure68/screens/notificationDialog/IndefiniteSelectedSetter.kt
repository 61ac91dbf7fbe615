package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState

internal class IndefiniteSelectedSetter(
    private val indefiniteSelected: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Receives the end row's indefinite toggle and stores the value unchanged.
     */
    override fun invoke(p1: Boolean) {
        indefiniteSelected.value = p1
    }
}
