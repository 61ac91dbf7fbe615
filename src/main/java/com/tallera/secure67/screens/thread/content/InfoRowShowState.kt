/*
 * Each call creates a new, independent boolean state that starts as false, for hiding an info row.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InfoRowShowState: () -> MutableState<Boolean> {

    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
