/*
 * Draws a phone dial pad from a fixed key grid. Each inner list becomes one evenly spread Row of
 * text buttons, and a press reports that key's text to the caller.
 */
package com.tallera.secure70.screens.dialer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Listed top row to bottom row. Each string is both the button label and the value sent on press.
 */
private val dialerKeys = listOf(
    listOf("1", "2", "3"),
    listOf("4", "5", "6"),
    listOf("7", "8", "9"),
    listOf("*", "0", "#"),
)

/**
 * The dial pad: four rows of three keys. Each key hands its character to updateDialString.
 */
@Composable
fun DialerButtons(updateDialString: (String) -> Unit) {
    dialerKeys.forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // weight(1f) gives the three keys in a row equal widths. The padding keeps the buttons
            // apart.
            row.forEach { key ->
                TextButton(
                    onClick = { updateDialString(key) },
                    modifier = Modifier.weight(1f).padding(4.dp)
                ) {
                    Text(key, style = MaterialTheme.typography.h4)
                }
            }
        }
    }
}
