/*
 * Shows a prompt to type a message, or a notice that this broadcast allows no replies.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
fun CanReplyText(viewModel: SendMessageViewModelParent) {
    val text = if (viewModel.canReplyMessage) "Enter Message" else "You cannot reply to this broadcast message."
    Text(text = text)
}
