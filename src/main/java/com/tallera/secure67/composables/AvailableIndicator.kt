/*
 * Draws a round status dot of the given size: green when available, and red with a centered white
 * minus icon when not. The shadow is drawn before clipping, so it still shows outside the circle,
 * and the white border is drawn over the fill.
 */
package com.tallera.secure67.composables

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AvailableIndicator(modifier: Modifier = Modifier, size: Dp, available: Boolean) {
    val backgroundColor = derivedStateOf { if (available) Color.Green else Color.Red }

    Box(
        modifier = modifier
            .shadow(4.dp, CircleShape)
            .clip(CircleShape)
            .size(size)
            .background(backgroundColor.value)
            .border(1.5.dp, Color.White, CircleShape),
        contentAlignment = Alignment.TopStart
    ) {
        // The unavailable state also gets an icon, so color is not the only cue; its content
        // description is the text accessibility services read.
        if (!available) {
            Icon(
                modifier = Modifier.align(Alignment.Center),
                imageVector = Icons.Default.Remove,
                contentDescription = "Unavailable",
                tint = Color.White
            )
        }
    }
}
