package com.tallera.secure68.screens.inbox

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Button over a message list telling that unread messages lie outside the visible part; tapping it
 * scrolls to them.
 */
@Composable
fun BoxScope.NewMessagesBanner(alignment: Alignment, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.align(alignment).padding(8.dp)) {
        Text("New messages")
    }
}
