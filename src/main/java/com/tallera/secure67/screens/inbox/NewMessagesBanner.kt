package com.tallera.secure67.screens.inbox

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * "New messages" pill over a message list, placed at the given edge of the enclosing Box; the arrow
 * points to where the unread messages are.
 */
@Composable
fun BoxScope.NewMessagesBanner(alignment: Alignment, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .align(alignment)
            .padding(8.dp),
        shape = RoundedCornerShape(50)
    ) {
        Icon(
            if (alignment == Alignment.TopCenter) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward,
            contentDescription = null
        )
        Text("New messages", modifier = Modifier.padding(start = 4.dp))
    }
}
