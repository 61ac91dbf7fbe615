/*
 * Shows a modal dialog card in Compose. MsmGenericDialog puts MsmGenericDialogContent inside a
 * Dialog window and passes its modifier, title, error flag and content straight through.
 * MsmGenericDialogContent draws a rounded, bordered, elevated Surface with an optional title and
 * then the caller's content, so it can also be placed on a screen without a dialog window.
 */
package com.tallera.common.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun MsmGenericDialog(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
    title: String? = null,
    isError: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // With Dialog's default properties, a back press or a tap outside calls onDismissRequest;
    // closing is up to the caller.
    Dialog(onDismissRequest = onDismissRequest) {
        MsmGenericDialogContent(modifier, title, isError, content)
    }
}

@Composable
fun MsmGenericDialogContent(
    modifier: Modifier = Modifier,
    title: String? = null,
    isError: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, color = MaterialTheme.colors.primaryVariant),
        elevation = 8.dp
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null title draws no heading, but an empty string still draws a padded Text.
            title?.let {
                if (isError) {
                    // An error title uses subtitle1 with 24dp of vertical padding only; the normal
                    // title below uses bold h5 with 8dp on every side.
                    Text(
                        text = it,
                        modifier = Modifier.padding(vertical = 24.dp, horizontal = 0.dp),
                        style = MaterialTheme.typography.subtitle1
                    )
                } else {
                    Text(
                        text = it,
                        modifier = Modifier.padding(8.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.h5
                    )
                }
            }
            // Content runs in ColumnScope, so callers can use Column modifiers such as weight or
            // align.
            content()
        }
    }
}
