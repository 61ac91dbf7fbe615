/*
 * A function object that creates a new Compose state holding false on each call.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InfoRowShowState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
