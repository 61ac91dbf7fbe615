package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The clickable [Row] that holds an [Icon] and 2 lines of [Text] prompting to select from the contacts
 */
@Composable
fun RowScope.OpenContactsRow(onClick: () -> Unit) =
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxSize()
            .padding(8.dp)
            .weight(1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Background comes before padding and size, so the circle covers the padded box: a 36dp
        // glyph plus 8dp on each side gives a 52dp circle with the icon inset.
        Icon(
            imageVector = Icons.Filled.GroupAdd,
            contentDescription = "Group add",
            modifier = Modifier.background(MaterialTheme.colors.primary, CircleShape)
                .padding(8.dp)
                .size(36.dp),
            tint = MaterialTheme.colors.onPrimary,
        )
        Spacer(Modifier.width(4.dp))
        // Two separate Text lines put the break after SELECT FROM; centered alignment stacks the
        // shorter word under the longer one.
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Both lines use onSurface at half alpha so the prompt reads as muted; keep the two
            // copies in step.
            Text(
                text = "SELECT FROM",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center,
            )
            Text(
                text = "CONTACTS",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center,
            )
        }
    }
