/*
 * Renders one recipient entry in a stacked card list. It shows a caller-drawn leading icon, the
 * name with an optional faded italic away message, and a checkbox only when the row is selectable.
 * Tapping anywhere on the row calls the toggle callback, but only while selectable. The checkbox
 * takes no input itself, so the row click is the only way to change selection. The first and last
 * flags round the matching corners so adjacent rows join into one card.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.utils.cardSpacing

@Composable
fun SelectableRecipientRow(
    startPadding: Dp = 0.dp,
    leadingIcon: @Composable BoxScope.(Dp) -> Unit,
    name: String,
    awayMessage: String?,
    checked: Boolean,
    selectable: Boolean,
    toggleContactSelected: () -> Unit,
    elevation: Dp,
    isFirstItem: Boolean = false,
    isLastItem: Boolean
 ) {
    // Both flags true means a single-item list, so all four corners round. A middle row stays
    // square so its neighbours sit flush.
    val shape = when {
        isLastItem && isFirstItem -> RoundedCornerShape(cardSpacing)
        isLastItem -> RoundedCornerShape(
            bottomStart = cardSpacing,
            bottomEnd = cardSpacing
        )
        isFirstItem -> RoundedCornerShape(topStart = cardSpacing, topEnd = cardSpacing)
        else -> RectangleShape
    }
    Surface(
        shape = shape,
        color = MaterialTheme.colors.surface,
        elevation = elevation
    ) {
        Row(
            modifier = Modifier
                .clickable(onClick = {
                    if (selectable) {
                        // Checked state is not kept here. The caller must flip its own state and
                        // pass the new checked value back in.
                        toggleContactSelected()
                    }
                })
                .padding(start = startPadding)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.padding(4.dp)
            ) {
                // The icon lambda receives 50.dp as its size and draws inside the padded Box's
                // scope.
                leadingIcon(50.dp)
            }

            // Weight 1f gives the text column the remaining width, pushing the checkbox to the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = name,
                    fontSize = 18.sp
                )

                // A null away message falls back to an empty string, so this second Text is always
                // composed.
                Text(
                    text = awayMessage ?: "",
                    color = LocalContentColor.current.copy(alpha = 0.60f),
                    fontStyle = FontStyle.Italic,
                )
            }

            if (selectable) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(8.dp),
                    colors = msmCheckboxColors()
                )
            }
        }
    }
}
