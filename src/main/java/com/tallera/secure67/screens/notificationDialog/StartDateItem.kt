/*
 * Renders the start-date entry of the lazy list: gives StartDateRow the "Start Date" label, the
 * start calendar and a remembered setter for that state, then draws an inset divider.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar

internal class StartDateItem(private val startTime: MutableState<Calendar>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val calendar = this.startTime.value
        val state = this.startTime
        val onChange = remember(state) { SetStartTime(state) }
        // The start date has no indefinite flag, so null is passed for it and IgnoreBoolean
        // discards any toggle.
        StartDateRow("Start Date", calendar, onChange, null, IgnoreBoolean)
        Divider(Modifier.padding(horizontal = 8.dp))
    }
}
