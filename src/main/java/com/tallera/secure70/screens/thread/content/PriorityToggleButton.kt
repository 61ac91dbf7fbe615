/*
 * Builds a composable lambda holding an icon button that flips the controller's high-priority flag
 * on each click.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.ReportOff
import androidx.compose.runtime.Composable

import com.tallera.secure70.controllers.ComposeMessageController

@Composable
internal fun PriorityToggleButton(controller: ComposeMessageController): @Composable () -> Unit = {
    IconButton(
        onClick = { controller.togglePriority() }
    ) {
        // The icon is chosen from isHighPriority as read when this content composes: Report when
        // the flag is set, ReportOff when it is not.
        Icon(
            imageVector =
                if (controller.isHighPriority)
                    Icons.Default.Report
                else
                    Icons.Default.ReportOff,
            contentDescription = "Toggle high priority"
        )
    }
}
