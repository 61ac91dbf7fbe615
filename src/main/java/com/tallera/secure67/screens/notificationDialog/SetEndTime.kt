/*
 * Calendar callback that stores each received value in the shared end-time state.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class SetEndTime(private val endTime: MutableState<Calendar>) : (Calendar) -> Unit {
    override fun invoke(it: Calendar) {
        endTime.value = it
    }
}
