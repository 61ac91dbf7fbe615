/*
 * Renders the end-date row of a lazy list, with a padded divider beneath it. Changes to the picked
 * time and to the indefinite flag go through remembered callbacks that write straight into the two
 * shared states. The indefinite flag is passed to the row only when the configuration's away limit
 * is zero; otherwise null is passed.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure70.networking.resultClasses.LoginResult
import java.util.Calendar

private class EndDateItemLambda(
    private val endTime: MutableState<Calendar>,
    private val indefiniteSelected: MutableState<Boolean>,
    private val loginResultState: State<LoginResult>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Keyed on the state object, so the same callback instance survives recompositions while
        // that state object stays the same.
        val onEndTimeChange = remember(endTime) {
            EndTimeChangeLambda(endTime)
        }
        // The indefinite option is only offered when no away limit is configured
        val isIndefinite = if (loginResultState.value.configuration.awayLimit != 0) {
            // Null means no indefinite state is passed. For example, awayLimit 30 yields null,
            // while awayLimit 0 yields the current flag.
            null
        } else {
            indefiniteSelected.value
        }
        val onIndefiniteSelected = remember(indefiniteSelected) {
            IndefiniteSelectedLambda(indefiniteSelected)
        }

        StartDateRow(
            title = "End Date",
            time = endTime.value,
            setTime = onEndTimeChange,
            indefiniteSelected = isIndefinite,
            setIndefinite = onIndefiniteSelected
        )

        Divider(modifier = Modifier.padding(horizontal = 8.dp))
    }
}
