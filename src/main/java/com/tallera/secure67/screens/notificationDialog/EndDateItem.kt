/*
 * Renders the end-date entry of the lazy list: gives StartDateRow the "End Date" label, the end
 * calendar and the indefinite flag, each paired with a remembered setter that writes back to its
 * own MutableState, then draws an inset divider.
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

internal class EndDateItem(private val endTime: MutableState<Calendar>, private val indefiniteSelected: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val calendar = this.endTime.value
        val endState = this.endTime
        val onChange = remember(endState) { SetEndTime(endState) }
        val indefinite = this.indefiniteSelected.value
        val indefiniteState = this.indefiniteSelected
        // Each setter is remembered against its own state, so replacing one state object rebuilds
        // only that setter.
        val onIndefiniteChange = remember(indefiniteState) { SetIndefiniteSelected(indefiniteState) }
        StartDateRow("End Date", calendar, onChange, indefinite, onIndefiniteChange)
        // Inset by 8dp on each side.
        Divider(Modifier.padding(horizontal = 8.dp))
    }
}
