/*
 * Callback that stores the calendar chosen by the row as the new end time, which triggers
 * recomposition of readers of that state.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class EndTimeChangeLambda(
    private val endTime: MutableState<Calendar>
) : (Calendar) -> Unit {
    override fun invoke(it: Calendar) {
        endTime.value = it
    }
}
