/*
 * Renders the custom-message entry of the lazy list: passes the current selection, which may be
 * null, and a remembered setter for the shared selection state to CustomMessageRow, then draws a
 * divider.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tallera.secure67.networking.responseClasses.AwayMessage

internal class CustomMessageItem(private val selectedMessage: MutableState<AwayMessage?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val message = this.selectedMessage.value
        val state = this.selectedMessage
        // Rebuilt only when a different MutableState instance is supplied.
        val onSelect = remember(state) { SetSelectedMessage(state) }
        CustomMessageRow(message, onSelect)
        Divider()
    }
}
