/*
 * Callback that stores the calendar chosen by the row as the new start time, which readers of that
 * state then see.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class StartTimeChangeLambda(
    private val startTime: MutableState<Calendar>
) : (Calendar) -> Unit {
    override fun invoke(it: Calendar) {
        startTime.value = it
    }
}
