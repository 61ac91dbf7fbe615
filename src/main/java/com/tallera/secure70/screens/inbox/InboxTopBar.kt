/*
 * Draws the inbox top app bar, with a menu button that calls openDrawer, systemName as the title,
 * and a tappable notification status row that calls openNotificationDialog. The row's label and
 * icon depend only on disableNotifications. The composable keeps no state beyond a remembered
 * interaction source for the ripple, so the caller owns the flag and must recompose with a new
 * value to change the display.
 */
package com.tallera.secure70.screens.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.SingleLineTextWithEllipsis

/**
 * Takes no state of its own, so every tap is handed to one of the two callbacks.
 */
@Composable
fun InboxTopBar(
    openDrawer: () -> Unit,
    openNotificationDialog: () -> Unit,
    disableNotifications: Boolean,
    systemName: String
) {
    TopAppBar(title = { SingleLineTextWithEllipsis(systemName) }, navigationIcon = {

        IconButton(onClick = { openDrawer() }) {
            // Accessibility services read the "menu" description aloud, because the icon has no
            // visible text.
            Icon(
                Icons.Default.Menu,
                contentDescription = "menu",
            )
        }
    }, actions = {
        val interactionSource = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(radius = 32.dp, bounded = false),
                    onClick = { openNotificationDialog() },
                )
                .padding(horizontal = 8.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The flag is negated here: false shows "ON" with the active bell, and true shows
            // "OFF" with the muted bell. The whole padded Row is the click target, and the
            // unbounded 32 dp ripple matches the icon size.
            if (!disableNotifications) {
                Text(text = "ON", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Filled.NotificationsActive,
                    contentDescription = "Notifications on",
                    modifier = Modifier.size(32.dp)
                )
            } else {
                // This branch uses the same layout as the "ON" branch, so the row's width changes
                // only with the label text.
                Text(text = "OFF", fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Filled.NotificationsOff,
                    contentDescription = "Notifications off",
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    },

        )
}
