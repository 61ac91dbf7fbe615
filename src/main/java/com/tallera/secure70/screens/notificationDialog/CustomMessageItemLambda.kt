/*
 * Renders the custom-message row of a lazy list. The row gets the current selection and a
 * callback, remembered per state object, that stores the chosen message in the shared state. A
 * divider is drawn after the row.
 */
package com.tallera.secure70.screens.notificationDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tallera.secure70.networking.resultClasses.AwayMessage

private class CustomMessageItemLambda(
    private val selectedMessage: MutableState<AwayMessage?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val onCustomSelect = remember(selectedMessage) {
            SelectedMessageChangeLambda(selectedMessage)
        }

        CustomMessageRow(selectedMessage.value, onCustomSelect)
        Divider()
    }
}
