package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Shows a contact name as a pill. Tapping it reveals a remove button, and only that button calls
 * toggleContactSelected.
 */
@Composable
fun ContactPill(toggleContactSelected: () -> Unit, name: String) {

    val coroutineScope = rememberCoroutineScope()

    // Local to this call site, so it is neither tied to name nor reset by the caller.
    var showX by remember { mutableStateOf(false) }

    val background = if (showX) MaterialTheme.colors.primary else MaterialTheme.colors.secondary

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The top padding, and the end padding while the X shows, sit outside the background so
        // the top-end icon overlaps the pill's corner. The inner 4dp comes after clickable, so it
        // counts as tap area.
        Text(
            name,
            modifier = Modifier
                .padding(top = 8.dp, end = if (showX) 8.dp else 0.dp)
                .background(background, CircleShape)
                .sizeIn(minWidth = 60.dp)
                .clickable { showX = !showX }
                .padding(4.dp),
            textAlign = TextAlign.Center,
            color = contentColorFor(background),
        )
        if (showX) {
            val interactionSource = remember { MutableInteractionSource() }
            // Unbounded 8dp ripple spreads past the small icon.
            Icon(
                Icons.Default.Close,
                contentDescription = "Remove contact",
                modifier = Modifier
                    .background(Color.Red, CircleShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = rememberRipple(bounded = false, radius = 8.dp),
                    ) { coroutineScope.launch { toggleContactSelected() } }
                    .align(Alignment.TopEnd),
                tint = Color.White,
            )
        }
    }
}
