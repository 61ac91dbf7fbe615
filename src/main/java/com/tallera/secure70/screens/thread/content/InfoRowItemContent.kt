/*
 * Draws the MessageInfo found at a given list position through InfoRow, passing along the shared
 * controller, and follows it with a divider.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable

import com.tallera.secure70.controllers.MessageDetailsController
import com.tallera.secure70.networking.resultClasses.MessageInfo

public class InfoRowItemContent (private val items: List<MessageInfo>, private val controller: MessageDetailsController) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val messageInfo = items[index]
        InfoRow(messageInfo, controller)
        // The divider follows every row, the last one included.
        Divider()
    }
}
