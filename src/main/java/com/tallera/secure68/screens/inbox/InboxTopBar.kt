/*
 * Draws the inbox screen's top app bar: the system name as one ellipsized title line, a menu
 * button that opens the drawer, and a clickable notification status label. The bar keeps no state;
 * the caller supplies the notification flag and both callbacks, and each tap only invokes its
 * callback.
 */
package com.tallera.secure68.screens.inbox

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
 * The label is read from disableNotifications on each recomposition, so the caller must change
 * that flag after the dialog changes the setting, or the bar will not update.
 */
@Composable
fun InboxTopBar(openDrawer: () -> Unit, openNotificationDialog: () -> Unit, disableNotifications: Boolean, systemName: String) {
    TopAppBar (
        title = { SingleLineTextWithEllipsis(systemName) },
        navigationIcon = {
            IconButton({ openDrawer.invoke() }) {
                Icon(Icons.Default.Menu, "")

            }
        },
        actions = {
            val rippleIndication = ripple(
                bounded = false,
                radius = 32.dp
            )
            val iconInteractionSource = remember { MutableInteractionSource() }

            Row(
                modifier = Modifier
                    .clickable(
                        indication = rippleIndication,
                        interactionSource = iconInteractionSource,
                        onClick = { openNotificationDialog.invoke() }
                    )
                    .padding(horizontal = 8.dp, vertical = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The flag is inverted: false means notifications are on, so this branch shows ON
                // with the active bell, and true falls to the OFF branch.
                if (disableNotifications == false) {
                    Text("ON", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        imageVector = Icons.Filled.NotificationsActive,
                        modifier = Modifier
                            .size(32.dp),
                        contentDescription = "Notifications on"
                    )
                } else {
                    Text("OFF", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        imageVector = Icons.Filled.NotificationsOff,
                        modifier = Modifier
                            .size(32.dp),
                        contentDescription = "Notifications off"
                    )
                }
            }
        },
    )
}
