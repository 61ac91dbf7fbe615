/*
 * Draws a dialog footer as a full-width row of two equal slots, with the positive button on the
 * right. A null negative button becomes an equally sized spacer. Each button takes its text,
 * enabled flag and click handler from its DialogButton.
 */
package com.tallera.common.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tallera.common.models.DialogButton

@Composable
fun AlertDialogButtonRow(negativeButton: DialogButton?, positiveButton: DialogButton) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives each of the two slots half the row; the padding is applied inside that
        // half.
        val buttonModifier = Modifier
            .weight(1f)
            .padding(8.dp)
        if (negativeButton != null) {
            Button(
                onClick = negativeButton.onClick,
                modifier = buttonModifier,
                enabled = negativeButton.enabled,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.secondary,
                    disabledBackgroundColor = if (MaterialTheme.colors.isLight) {
                        MaterialTheme.colors.onSurface.copy(alpha = 0.12f)
                            .compositeOver(MaterialTheme.colors.surface)
                    } else {
                        MaterialTheme.colors.surface.copy(alpha = 0.5f)
                    }
                ),
            ) {
                Text(text = negativeButton.text, textAlign = TextAlign.Center)
            }
        }else{
            // The spacer takes the same weight and padding, so the positive button stays in the
            // right half instead of stretching across the row.
            Spacer(modifier = buttonModifier)
        }
        Button(
            onClick = positiveButton.onClick,
            modifier = buttonModifier,
            enabled = positiveButton.enabled,
            colors = ButtonDefaults.buttonColors(
                disabledBackgroundColor = if (MaterialTheme.colors.isLight) {
                    MaterialTheme.colors.onSurface.copy(alpha = 0.12f)
                        .compositeOver(MaterialTheme.colors.surface)
                } else {
                    MaterialTheme.colors.surface.copy(alpha = 0.5f)
                }
            ),
        ) {
            Text(text = positiveButton.text, textAlign = TextAlign.Center)
        }
    }
}
