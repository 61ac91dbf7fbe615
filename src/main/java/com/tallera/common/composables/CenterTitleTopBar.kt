/*
 * Wraps a Material TopAppBar so that a single title string is centred in it; the composable keeps
 * no state and only needs the title.
 */
package com.tallera.common.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/**
 * Top app bar with its title centred across the full width.
 */
@Composable
fun CenterTitleTopBar(title: String) {
    // fillMaxWidth makes the Text span the whole title slot, so TextAlign.Center centres it there.
    // A long title stays on one line and is cut with an ellipsis.
    TopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h6,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    )
}
