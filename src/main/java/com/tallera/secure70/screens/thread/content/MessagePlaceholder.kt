/*
 * Builds a composable lambda showing placeholder text for the message field, worded by whether the
 * controller allows replying.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.tallera.secure70.controllers.ComposeMessageController

@Composable
internal fun MessagePlaceholder(controller: ComposeMessageController): @Composable () -> Unit = {
    Text(
        if (controller.canReplyMessage)
            "Enter Message"
        else
            "You cannot reply to this broadcast message."
    )
}
