package com.tallera.secure67.screens.newMessage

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun ContactPill(toggleContactSelected: () -> Unit, name: String) {
    val coroutineScope = rememberCoroutineScope()
    // Tapping the pill toggles this. The state only lives while the pill stays in composition.
    val showX = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 8dp top padding, plus 8dp end padding while selected, leaves room in the corner
        // where the close badge overlaps the pill.
        Text(
            text = name,
            modifier = Modifier
                .then(if (showX.value) Modifier.padding(0.dp, 8.dp, 8.dp, 0.dp) else Modifier.padding(0.dp, 8.dp, 0.dp, 0.dp))
                .background(
                    color = if (showX.value) MaterialTheme.colors.primary else MaterialTheme.colors.secondary,
                    shape = CircleShape
                )
                .sizeIn(minWidth = 60.dp)
                .clickable(onClick = { showX.value = !showX.value })
                .padding(4.dp),
            color = contentColorFor(if (showX.value) MaterialTheme.colors.primary else MaterialTheme.colors.secondary),
            textAlign = TextAlign.Center,
        )
        // The red badge appears only while selected. It is aligned to the top-end corner of the
        // Box, inside the padding reserved above.
        if(showX.value) {
            Icon(
                imageVector = Icons.Default.Close,
                tint = Color.White,
                contentDescription = "Remove contact",
                modifier = Modifier
                    .background(Color.Red, shape = CircleShape)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = rememberRipple(
                            bounded = false,
                            radius = 8.dp
                        ),
                        onClick = { coroutineScope.launch {
                            // This runs in a launched coroutine, so the callback fires after the
                            // click handler returns rather than inside it.
                            toggleContactSelected()
                        } }
                    )
                    .align(Alignment.TopEnd)
            )
        }
    }
}
