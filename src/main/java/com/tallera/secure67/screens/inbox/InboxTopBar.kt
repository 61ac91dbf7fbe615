/*
 * Builds the inbox screen's top app bar: systemName as the title, a menu button that calls
 * openDrawer, and a tappable notification status area that calls openNotificationDialog. The bar
 * keeps no notification state of its own; the caller passes disableNotifications in and recomposes
 * it when that value changes.
 */
package com.tallera.secure67.screens.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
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
 * Each tap calls one of the two callbacks. The only remembered value is the interaction source for
 * the status area, so its ripple state survives recomposition.
 */
@Composable
fun InboxTopBar(openDrawer: () -> Unit, openNotificationDialog: () -> Unit, disableNotifications: Boolean, systemName: String) {
    // The whole status Row in actions is clickable, not only its icon. Tapping its padding or its
    // text also opens the notification dialog.
    TopAppBar(
        title = {
            SingleLineTextWithEllipsis(systemName)
        },
        navigationIcon = {
            IconButton(
                onClick = { openDrawer() },
                content = {
                    Icon(
                        imageVector = Icons.Filled.Menu,
                        contentDescription = null
                    )
                }
            )
        },
        actions = {
            val interactionSource = remember { MutableInteractionSource() }
            val rippleIndication = ripple(bounded = false, radius = 32.dp)

            Row(
                modifier = Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = rippleIndication
                    ){ openNotificationDialog() }
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The flag is negated here: false shows "ON" with the active bell, and true shows
                // "OFF" with the muted bell. The tap action is the same in both cases.
                if (!disableNotifications) {
                    Text(text = "ON", fontWeight = FontWeight.Bold)
                    // Both branches use the same 8dp gap and 32dp icon, so the layout changes only
                    // by the label's width.
                    Spacer(modifier = Modifier.width(8.dp))
                    // The content description names the state for screen readers, alongside the
                    // visible "ON" label.
                    Icon(imageVector = Icons.Filled.NotificationsActive, contentDescription = "Notifications on", modifier = Modifier.size(32.dp))
                } else {
                    Text(text = "OFF", fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(imageVector = Icons.Filled.NotificationsOff, contentDescription = "Notifications off", modifier = Modifier.size(32.dp))
                }
            }
        }
    )
}
