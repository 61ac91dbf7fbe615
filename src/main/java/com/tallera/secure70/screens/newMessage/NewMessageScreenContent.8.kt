package com.tallera.secure70.screens.newMessage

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
import androidx.compose.material.icons.filled.Reply
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.tallera.common.enums.ThreadTypes

// Reply-mode control of the new message screen:
// a clickable box holding a reply icon, a label, and a dropdown that lists the thread types.
@Composable
fun RowScope.ReplyModeBox(
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit,
) {
    // Whether the dropdown is open. It survives recomposition but resets to closed when this box
    // leaves the composition.
    val (replyModeFocused, setReplyModeFocused) = remember {
        mutableStateOf(false)
    }
    // Receives a weighted share of the enclosing Row's width, so this must be called inside a Row.
    Box(
        modifier = Modifier.weight(1f)
    ) {
        Row(
            modifier = Modifier
                .clickable { setReplyModeFocused(replyModeFocused.not()) }
                .fillMaxSize()
                .padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The background comes before the padding, so the circle spans 36 + 8 * 2 = 52dp with
            // the icon centred in it.
            Icon(
                modifier = Modifier
                    .background(
                        color = MaterialTheme.colors.primary,
                        shape = CircleShape
                    )
                    .padding(8.dp)
                    .size(36.dp),
                tint = MaterialTheme.colors.onPrimary,
                imageVector = Icons.Default.Reply,
                contentDescription = "Reply mode"
            )
            Spacer(modifier = Modifier.width(4.dp))
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    color = MaterialTheme.colors.onSurface.copy(alpha = .5f),
                    text = "REPLY MODE",
                    textAlign = TextAlign.Center
                )
                Text(
                    text = threadType.text,
                    textAlign = TextAlign.Center
                )
                // Declared inside the Column, so the menu anchors to the label column and opens
                // 16dp below it. Dismissal only clears the open flag and leaves the thread type
                // unchanged.
                DropdownMenu(
                    expanded = replyModeFocused,
                    onDismissRequest = { setReplyModeFocused(false) },
                    offset = DpOffset(0.dp, 16.dp),
                    properties = PopupProperties(focusable = true)
                ) {
                    // Lists every enum constant in declaration order, including the current one.
                    // Picking an item passes that type to the caller and closes the menu.
                    ThreadTypes.values().forEach { type ->
                        DropdownMenuItem(
                            onClick = {
                                setThreadType(type)
                                setReplyModeFocused(false)
                            }
                        ) {
                            Text(type.text)
                        }
                    }
                }
            }
        }
    }
}
