/*
 * Renders the custom-message row and a divider as one lazy list item, passing the current
 * selection and a setter that writes into the same state.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tallera.secure68.networking.responseClasses.AwayMessage

internal class CustomMessageItem(
    private val selectedMessage: MutableState<AwayMessage?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembering the setter per state object keeps one instance across recompositions.
        CustomMessageRow(
            selectedMessage.value,
            remember(selectedMessage) { CustomMessageSelectionSetter(selectedMessage) }
        )

        Divider()
    }
}
