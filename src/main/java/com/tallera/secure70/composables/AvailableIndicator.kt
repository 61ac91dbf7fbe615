/*
 * Draws a round status dot that is green when available and red otherwise. It has a shadow and a
 * white border, and a white minus icon shows only in the unavailable case. The caller sets the
 * diameter and may pass a modifier, which is applied before the dot's own styling.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AvailableIndicator(
    modifier: Modifier = Modifier,
    size: Dp,
    available: Boolean,
) {
    // The colour depends only on the available parameter: true gives green and false gives red.
    val color by derivedStateOf {
        if (available) {
            Color.Green
        } else {
            Color.Red
        }
    }
    // The caller's modifier comes first, so it wraps the dot. The shadow is applied before the
    // circle clip so the clip does not cut it off, and the border is drawn last, over the fill.
    Box(
        modifier = modifier
            .shadow(4.dp, CircleShape)
            .clip(CircleShape)
            .size(size)
            .background(color)
            .border(width = 1.5.dp, shape = CircleShape, color = Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // The icon is drawn only when the dot is unavailable, and its own Center alignment
        // overrides the box's TopStart.
        if (!available) {
            Icon(
                imageVector = Icons.Default.Remove,
                contentDescription = "Unavailable",
                modifier = Modifier.align(Alignment.Center),
                tint = Color.White
            )
        }
    }
}
