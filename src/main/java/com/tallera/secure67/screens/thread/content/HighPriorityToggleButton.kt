/*
 * An IconButton whose click runs TogglePriorityAction on the view model and whose content is
 * HighPriorityIcon, which shows the current priority.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun HighPriorityToggleButton(
    viewModel: SendMessageViewModelParent
) {
    IconButton(
        onClick = TogglePriorityAction(viewModel)
    ) {
        HighPriorityIcon(viewModel)
    }
}
