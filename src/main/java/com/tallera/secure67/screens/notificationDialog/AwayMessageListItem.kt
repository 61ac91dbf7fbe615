/*
 * Renders one away-message entry of a lazy list: takes the message at the given index and hands
 * it, the current selection and a remembered setter for the shared selection state to
 * AwayMessageRow, then draws a divider.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tallera.secure67.networking.responseClasses.AwayMessage

class AwayMessageListItem(private val items: List<AwayMessage>, private val selectedMessage: MutableState<AwayMessage?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index falls outside items.
        val message = this.items[index]
        val selected = this.selectedMessage.value
        val state = this.selectedMessage
        // Keyed on the state object, so the same setter survives recomposition until a different
        // MutableState is passed in.
        val onSelect = remember(state) { SetSelectedMessageFromList(state) }
        AwayMessageRow(selected, onSelect, message)
        Divider()
    }
}
