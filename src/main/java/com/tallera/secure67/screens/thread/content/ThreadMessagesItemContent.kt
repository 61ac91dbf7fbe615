/*
 * Composable content for one row of the thread's message list, looked up by index in the given
 * items. Each composition reports the scroll position and asks the view model for the next page.
 * It then draws a Row whose overlay, click handling and checkbox depend on the view model's
 * selectedMessages. The row body is chosen by messageType, and a LaunchedEffect reports the
 * message as rendered.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.overlayModifier
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.screens.thread.ThreadViewModel
import com.tallera.secure67.utils.launchers.PhoneCallLauncher

import androidx.compose.foundation.layout.Row

class ThreadMessagesItemContent(
    private val items: List<MsmMessage>,
    private val threadViewModel: ThreadViewModel,
    private val showMessageDetails: (MsmMessage) -> Unit,
    private val phoneCallLauncher: PhoneCallLauncher
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // These two calls run on every recomposition of this item, so the same index can be
        // reported more than once.
        threadViewModel.onChangeScrollPosition(index)
        threadViewModel.nextPage()

        // Selected messages get a primaryVariant overlay. The row is clickable only while a
        // selection exists, so tapping the row can never start a selection.
        Row(
            modifier = Modifier
                .then(if (threadViewModel.selectedMessages.contains(message)) Modifier.overlayModifier(
                    color = MaterialTheme.colors.primaryVariant
                ) else Modifier)
                .then(if (threadViewModel.selectedMessages.isNotEmpty()) Modifier.clickable { threadViewModel.toggleSelectMessage(message) } else Modifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (threadViewModel.selectedMessages.isNotEmpty()) {
                // Because onCheckedChange is null, the checkbox only shows state, and taps are
                // handled by the row's clickable.
                Checkbox(
                    checked = threadViewModel.selectedMessages.contains(message),
                    onCheckedChange = null,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(8.dp),
                    colors = CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colors.primary,
                        uncheckedColor = MaterialTheme.colors.primary
                    )
                )
            }
            // Message type 1 is a received away message
            if (message.messageType == 1) {
                ReceivedAwayMessageRow(
                    threadViewModel = threadViewModel,
                    message = message,
                    showMessageDetails = showMessageDetails
                )
            } else {
                NormalMessageRow(
                    threadViewModel = threadViewModel,
                    message = message,
                    showMessageDetails = showMessageDetails,
                    phoneCallLauncher = phoneCallLauncher
                )
            }
        }

        // Keyed on Unit, so onMessageRendered runs once each time this item enters composition,
        // not on recomposition.
        LaunchedEffect(Unit) {
            threadViewModel.onMessageRendered(message)
        }
    }
}
