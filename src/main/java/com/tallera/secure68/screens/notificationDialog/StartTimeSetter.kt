/*
 * Replaces the start time in shared state with the Calendar the start row reports.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class StartTimeSetter(
    private val startTime: MutableState<Calendar>
) : (Calendar) -> Unit {
    override fun invoke(time: Calendar) {
        startTime.value = time
    }
}
