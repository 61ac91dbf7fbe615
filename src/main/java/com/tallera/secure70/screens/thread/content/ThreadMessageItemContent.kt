/*
 * Renders one thread message row in a lazy list and picks the bubble composable by message type.
 * Selection is layered on top from the view model's selectedMessages. While that set is non-empty,
 * every row shows a checkbox and can be clicked to toggle itself, and selected rows also get a
 * primaryVariant overlay tint. Rendering an item also reports its index as the scroll position and
 * requests the next page, so scrolling is what drives paging.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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
import com.tallera.secure70.models.enums.MessageType
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.ThreadViewModel
import com.tallera.secure70.utils.launchers.PhoneCallLauncher

class ThreadMessageItemContent(
    private val items: List<ThreadMessage>,
    private val threadViewModel: ThreadViewModel,
    private val showMessageDetails: (ThreadMessage) -> Unit,
    private val phoneCallLauncher: PhoneCallLauncher
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val threadMessage = items[index]
        // These two calls run on every composition of the item, not only the first, so nextPage is
        // called each time an item is shown and must tolerate repeated calls.
        threadViewModel.onChangeScrollPosition(index)
        threadViewModel.nextPage()

        Row(
            modifier = Modifier
                .run { if(threadViewModel.selectedMessages.contains(threadMessage)) overlayModifier(MaterialTheme.colors.primaryVariant) else this }
                .run { if(threadViewModel.selectedMessages.isNotEmpty()) clickable { threadViewModel.toggleSelectMessage(threadMessage) } else this },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (threadViewModel.selectedMessages.isNotEmpty()) {
                // onCheckedChange is null, so the checkbox only displays state and the row's
                // clickable performs the toggle.
                Checkbox(
                    checked = threadViewModel.selectedMessages.contains(threadMessage),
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
            // Message types other than these three render nothing beyond the optional checkbox.
            when (threadMessage.messageType) {
                MessageType.AwayMessage -> ReceivedAwayMessageRow(threadViewModel, threadMessage, showMessageDetails)
                MessageType.NotificationResult -> {
                    SystemMessageBubble(
                        threadMessage.message,
                        threadMessage.takenStamp.dayOrDateString()
                    )
                }
                MessageType.Message -> NormalMessageRow(
                    threadViewModel,
                    threadMessage,
                    showMessageDetails,
                    phoneCallLauncher
                )
                else -> {}
            }
        }

        // Keyed on Unit, so onMessageRendered fires once each time this item enters composition,
        // not on later recompositions.
        LaunchedEffect(Unit) {
            threadViewModel.onMessageRendered(threadMessage)
        }
    }
}
