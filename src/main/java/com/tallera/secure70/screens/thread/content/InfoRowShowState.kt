/*
 * Supplies a new Compose boolean state, starting at false, on each call.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InfoRowShowState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
