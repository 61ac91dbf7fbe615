/*
 * Shows an icon button that toggles the message's high-priority flag, with an icon that reflects
 * the current state.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.ReportOff
import androidx.compose.runtime.Composable

@Composable
fun PriorityButton(viewModel: SendMessageViewModelParent) {
    // The method reference calls togglePriority directly, so each click flips the flag.
    IconButton(
        onClick = viewModel::togglePriority,
    ) {
        Icon(
            imageVector =
            when(viewModel.isHighPriority()) {
                true -> Icons.Default.Report
                false -> Icons.Default.ReportOff
            },
            contentDescription = "Toggle high priority",
        )
    }
}
