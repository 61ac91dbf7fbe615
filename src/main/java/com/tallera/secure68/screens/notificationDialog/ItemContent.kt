/*
 * Draws one away message from the list as a selectable row followed by a divider. Rows drawn by
 * one instance share a single selection state, so choosing a row replaces the earlier choice.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tallera.secure68.networking.responseClasses.AwayMessage

class ItemContent(
    private val items: List<AwayMessage>,
    private val selectedMessage: MutableState<AwayMessage?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, since an out-of-range index throws
        // IndexOutOfBoundsException.
        val message = items[index]

        AwayMessageRow(
            selectedMessage.value,
            remember(selectedMessage) { AwayMessageSelectionSetter(selectedMessage) },
            message
        )

        Divider()
    }
}
