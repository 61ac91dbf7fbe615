/*
 * Replaces the end time in shared state with the Calendar chosen in the row.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class EndTimeSetter(
    private val endTime: MutableState<Calendar>
) : (Calendar) -> Unit {
    override fun invoke(time: Calendar) {
        endTime.value = time
    }
}
