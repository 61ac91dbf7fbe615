/*
 * Renders one row of a lazy thread list for the message at a given index. Each composition reports
 * the index to the view model and asks it for the next page. The row is then styled from the view
 * model's selected messages: while any message is selected, the row shows a checkbox and a tap
 * toggles that message. Message type 1 renders as a received away message and every other type as
 * a normal row. A one-shot effect then tells the view model the message was rendered.
 */
package com.tallera.secure68.screens.thread.content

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
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.ThreadViewModel
import com.tallera.secure68.utils.launchers.PhoneCallLauncher

class ThreadMessageItem(
    private val items: List<ThreadMessage>,
    private val threadViewModel: ThreadViewModel,
    private val showMessageDetails: (ThreadMessage) -> Unit,
    private val phoneCallLauncher: PhoneCallLauncher,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Indexing throws if the index is outside items, so the lazy list must be sized from this
        // same list.
        val message = items[index]
        // These calls run on every recomposition of the item, not only when it first appears, so
        // the view model must tolerate repeated calls for one index.
        threadViewModel.onChangeScrollPosition(index)
        threadViewModel.nextPage()

        val messageModifier = Modifier
            .then(
                if (threadViewModel.selectedMessages.contains(message)) {
                    Modifier.overlayModifier(MaterialTheme.colors.primaryVariant)
                } else Modifier
            )
            .then(
                if (threadViewModel.selectedMessages.isNotEmpty()) {
                    Modifier.clickable(onClick = ToggleSelectClick(threadViewModel, message))
                } else Modifier
            )

        Row(
            modifier = messageModifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            val isSelectable = threadViewModel.selectedMessages.isNotEmpty()
            if (isSelectable) {
                // With onCheckedChange null the checkbox takes no input of its own, and the row's
                // clickable handles the toggle instead.
                Checkbox(
                    checked = threadViewModel.selectedMessages.contains(message),
                    onCheckedChange = null,
                    Modifier.align(Alignment.CenterVertically).padding(8.dp),
                    colors = CheckboxDefaults.colors(
                        MaterialTheme.colors.primary,
                        MaterialTheme.colors.primary
                    )
                )
            }

            if (message.messageType == 1) {
                ReceivedAwayMessageRow(threadViewModel, message, showMessageDetails)
            } else {
                NormalMessageRow(threadViewModel, message, showMessageDetails, phoneCallLauncher)
            }
        }
        // Keyed on Unit, so it runs once when the item enters composition and not again on
        // recomposition.
        LaunchedEffect(Unit) { ThreadMessageRenderedEffect(threadViewModel, message)(this) }
    }
}
