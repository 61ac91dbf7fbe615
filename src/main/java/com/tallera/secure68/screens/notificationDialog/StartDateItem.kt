/*
 * Renders the start-date row and an inset divider as one lazy list item, with edits written back
 * into the start-time state.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar

internal class StartDateItem(
    private val startTime: MutableState<Calendar>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Null and a no-op handler fill the indefinite slots, so no indefinite value is tracked
        // for the start date.
        StartDateRow(
            "Start Date",
            startTime.value,
            remember(startTime) { StartTimeSetter(startTime) },
            null,
            NoOpBooleanHandler
        )

        Divider(modifier = Modifier.padding(horizontal = 8.dp))
    }
}
