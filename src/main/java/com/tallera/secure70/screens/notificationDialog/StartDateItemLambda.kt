/*
 * Renders the start-date row of a lazy list, with a padded divider below it. The picked time flows
 * back through a callback, remembered per state object, that writes into the shared start-time
 * state.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar

private class StartDateItemLambda(
    private val startTime: MutableState<Calendar>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val onStartTimeChange = remember(startTime) {
            StartTimeChangeLambda(startTime)
        }

        StartDateRow(
            title = "Start Date",
            time = startTime.value,
            setTime = onStartTimeChange,
            indefiniteSelected = null,
            setIndefinite = NoOpBooleanLambda
        )

        Divider(modifier = Modifier.padding(horizontal = 8.dp))
    }
}
