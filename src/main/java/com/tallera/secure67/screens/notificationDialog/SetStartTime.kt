/*
 * Calendar callback that stores each received value in the shared start-time state, so composables
 * reading it recompose.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class SetStartTime(private val startTime: MutableState<Calendar>) : (Calendar) -> Unit {
    override fun invoke(it: Calendar) {
        startTime.value = it
    }
}
