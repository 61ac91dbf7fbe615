/*
 * Chooses the placeholder text from the view model's canReplyMessage: a prompt to enter a message,
 * or a notice that replies to broadcasts are not allowed.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
private fun ReplyPlaceholderText(
    viewModel: SendMessageViewModelParent
) {
    Text(
        text =
        if (viewModel.canReplyMessage) "Enter Message"
        else "You cannot reply to this broadcast message."
    )
}
