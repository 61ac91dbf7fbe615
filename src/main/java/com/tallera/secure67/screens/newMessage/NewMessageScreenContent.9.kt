package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Reply
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.tallera.common.enums.ThreadTypes

/**
 * Declared on RowScope so the box can take weight(1f) and share width with its sibling row items.
 */
@Composable
fun RowScope.ReplyModeBox(
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit
) {
    // Open state lives only in this composable and resets to closed when it leaves composition.
    var replyModeFocused by remember {
        mutableStateOf(false)
    }
    Box(
        Modifier.weight(1f),
        Alignment.TopStart
    ) {
        // Tapping anywhere in the row toggles the menu, so a second tap closes it.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable { replyModeFocused = !replyModeFocused }
                .padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Reply,
                "Reply mode",
                modifier = Modifier
                    .background(MaterialTheme.colors.primary, CircleShape)
                    .padding(8.dp)
                    .size(36.dp),
                tint = MaterialTheme.colors.onPrimary
            )
            Spacer(Modifier.width(4.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "REPLY MODE",
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                    textAlign = TextAlign.Center
                )
                Text(threadType.text, textAlign = TextAlign.Center)
                // The menu anchors to this Column and opens 16dp below it. A focusable popup takes
                // focus, so back presses and outside taps close it through onDismissRequest.
                DropdownMenu(
                    expanded = replyModeFocused,
                    onDismissRequest = { replyModeFocused = false },
                    offset = DpOffset(0.dp, 16.dp),
                    properties = PopupProperties(focusable = true)
                ) {
                    // Lists one item per ThreadTypes constant, in declaration order, so new
                    // constants show up in the menu automatically.
                    ThreadTypes.values().forEach {
                        // An item click does not trigger onDismissRequest, so the menu is closed
                        // here explicitly after reporting the choice.
                        DropdownMenuItem(
                            onClick = {
                                setThreadType(it)
                                replyModeFocused = false
                            },
                            content = {
                                val icon = when (it) {
                                    // This `when` is used as a value, so it must cover every
                                    // ThreadTypes constant. Adding a constant stops compilation
                                    // until it gets an icon here.
                                    ThreadTypes.Sender -> Icons.Default.Reply
                                    ThreadTypes.Channel -> Icons.Default.Groups
                                    ThreadTypes.Me -> Icons.Default.Person
                                }
                                Icon(
                                    icon, contentDescription = it.text
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(it.text)
                            }
                        )
                    }
                }
            }
        }
    }
}
