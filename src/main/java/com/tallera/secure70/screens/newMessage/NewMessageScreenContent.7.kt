package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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

// A tappable row with a group-add icon and the "SELECT FROM / CONTACTS" labels.
@Composable
fun RowScope.OpenContactsRow(onClick: () -> Unit) {
    // Clickable comes before padding so the whole padded area takes taps. The weight needs the
    // RowScope receiver, which lets this row share width with its siblings.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxSize()
            .padding(8.dp)
            .weight(1f),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Background comes before padding and size, so the circle spans 36 + 2×8 = 52dp while the
        // glyph stays 36dp.
        Icon(
            Icons.Default.GroupAdd,
            "Group add",
            Modifier
                .background(MaterialTheme.colors.primary, CircleShape)
                .padding(8.dp)
                .size(36.dp),
            MaterialTheme.colors.onPrimary
        )

        Spacer(modifier = Modifier.width(4.dp))

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both labels use half-alpha onSurface so they read as a muted hint rather than
            // primary text.
            Text(
                "SELECT FROM",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center
            )

            Text(
                "CONTACTS",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center
            )
        }
    }
}
