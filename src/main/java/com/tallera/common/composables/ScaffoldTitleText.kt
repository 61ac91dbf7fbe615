/*
 * Shows text on one line and cuts off any overflow with a trailing ellipsis.
 */
package com.tallera.common.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun SingleLineTextWithEllipsis(text: String) {
    Text(
        text = text,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
