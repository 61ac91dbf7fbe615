/*
 * Draws the priority icon from the view model's current state: Report when isHighPriority()
 * returns true, ReportOff otherwise, with a fixed content description for accessibility services.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.ReportOff
import androidx.compose.runtime.Composable

@Composable
internal fun HighPriorityIcon(
    viewModel: SendMessageViewModelParent
) {
    Icon(
        imageVector =
        if (viewModel.isHighPriority()) Icons.Default.Report
        else Icons.Default.ReportOff,
        contentDescription = "Toggle high priority"
    )
}
