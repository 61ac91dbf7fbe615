/*
 * Builds the row content for choosing which sender identity a message goes out as. The caller owns
 * two pieces of state: the expanded flag, which drives both the arrow icon and the menu's
 * visibility, and the current sender, shown as the label. This code writes only false to the
 * expanded flag, on dismiss or after a pick. A pick goes to the controller's setCurrentSender, and
 * currentSender is never written here.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure70.controllers.ComposeMessageController
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.utils.BaseRoleIcon

/**
 * Returns a RowScope lambda so it can fill a Row-scoped slot; a null current sender shows an empty
 * label.
 */
@Composable
internal fun SenderDropdownButton(
    sendAsDropdownExpanded: MutableState<Boolean>,
    currentSender: MutableState<SendMessageFrom?>,
    sendMessageFromList: List<SendMessageFrom>,
    controller: ComposeMessageController
): @Composable RowScope.() -> Unit = {
    Text(currentSender.value?.name ?: "")
    Icon(
        imageVector =
            if (sendAsDropdownExpanded.value)
                Icons.Default.ArrowDropDown
            else
                Icons.Default.ArrowDropUp,
        contentDescription = "Toggle dropdown"
    )

    DropdownMenu(
        expanded = sendAsDropdownExpanded.value,
        onDismissRequest = {
            sendAsDropdownExpanded.value = false
        }
    ) {
        // Each list entry becomes one menu item, in list order; an empty list gives an empty menu.
        sendMessageFromList.forEachIndexed { index, sendFrom ->
            DropdownMenuItem(
                onClick = {
                    controller.setCurrentSender(sendFrom)
                    sendAsDropdownExpanded.value = false
                }
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Contact entries get a person icon and Role entries the role icon; any other
                    // subtype gets no icon, leaving only the spacer before its name.
                    when (sendFrom) {
                        is SendMessageFrom.Contact -> {
                            Icon(
                                imageVector = Icons.Default.Person,
                                contentDescription = "Contact",
                                tint = MaterialTheme.colors.primaryVariant
                            )
                        }
                        is SendMessageFrom.Role -> {
                            BaseRoleIcon(
                                tint = MaterialTheme.colors.primaryVariant
                            )
                        }
                        else -> {}
                    }

                    Spacer(modifier = Modifier.width(4.dp))
                    Text(sendFrom.name)
                }
            }
            // Dividers go only between items: with three entries, indices 0 and 1 get one, and
            // index 2, the lastIndex, does not.
            if (index != sendMessageFromList.lastIndex) {
                Divider()
            }
        }
    }
}
