/*
 * Renders one away-message row of a lazy list: the row gets the current selection and a callback,
 * remembered per selection state, that stores the message the user picks, then a divider follows.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tallera.secure70.networking.resultClasses.AwayMessage

private class AwayMessageItemLambda(
    private val items: List<AwayMessage>,
    private val selectedMessage: MutableState<AwayMessage?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside the list throws.
        val item = items[index]
        val onCustomSelect = remember(selectedMessage) {
            AwayMessageRowChangeLambda(selectedMessage)
        }
        AwayMessageRow(
            selectedMessage.value,
            onCustomSelect,
            item
        )
        Divider()
    }
}
