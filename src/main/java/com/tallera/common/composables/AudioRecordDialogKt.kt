/*
 * Holds three composable lambdas that draw small pieces of icon content: a plain filled circle, a
 * delete icon and a save icon. Each one reads its color from MaterialTheme.colors.onPrimary when
 * it is composed, so it follows whatever theme is in force at the place it is used.
 */
package com.tallera.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, capture-free content lambdas of the audio record dialog.
object `ComposableSingletons$AudioRecordDialogKt` {
    /**
     * Draws a 30 dp disc filled with onPrimary. Unlike the two icons below, it sets no content
     * description, so accessibility services get no label for it.
     */
    internal val circleIcon: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(30.dp).background(
                color = MaterialTheme.colors.onPrimary,
                shape = CircleShape
            )
        )
    }
    /**
     * The contentDescription is the text that accessibility services read out, and the tint
     * recolors the vector to onPrimary.
     */
    internal val deleteRecordingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete recording",
            tint = MaterialTheme.colors.onPrimary,
        )
    }
    internal val saveRecordingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Save,
            contentDescription = "Save recording",
            tint = MaterialTheme.colors.onPrimary,
        )
    }
}
