/*
 * Renders the end-date row and an inset divider as one lazy list item. The row reads the end time
 * and the indefinite flag from their states and writes both back through setters.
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

internal class EndDateItem(
    private val endTime: MutableState<Calendar>,
    private val indefiniteSelected: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each setter is remembered per state object, so a new one is made only when that state
        // instance changes.
        StartDateRow(
            "End Date",
            endTime.value,
            remember(endTime) { EndTimeSetter(endTime) },
            indefiniteSelected.value,
            remember(indefiniteSelected) { IndefiniteSelectedSetter(indefiniteSelected) }
        )

        Divider(modifier = Modifier.padding(horizontal = 8.dp))
    }
}
