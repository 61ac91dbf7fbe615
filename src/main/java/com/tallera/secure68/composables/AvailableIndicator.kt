/*
 * Draws a round status dot of the given size: green when available, red otherwise, with a shadow
 * and a white ring, and a centred white minus icon when unavailable.
 */
package com.tallera.secure68.composables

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
import androidx.compose.runtime.remember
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
    available: Boolean
) {
    // The lambda is remembered per value of available and picks green or red, so color always
    // matches the current flag.
    val color by derivedStateOf(remember(available) {
        { if (available) Color.Green else Color.Red }
    })

    // The border comes after the background, so the white ring is drawn over the fill.
    Box(
        modifier = modifier
            .shadow(4.dp, shape = CircleShape)
            .clip(shape = CircleShape)
            .size(size)
            .background(color)
            .border(1.5.dp, Color.White, CircleShape)
    ) {
        // Only the unavailable state gets an icon; an available dot is a plain colour.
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
