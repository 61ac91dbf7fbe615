/*
 * Builds the content of a notification settings dialog from the login result that the view model
 * exposes, collected here as Compose state. Settings flow one way: values are read from that
 * result, and user actions are passed back as callbacks to view model methods for enabling
 * notifications, saving ringtones and creating or removing preview players. The screen keeps only
 * the selected tab as its own state, so the switch, the away message text and the ringtone
 * checkmarks change only after the view model publishes a new login result. An optional switch and
 * away message section comes first, then a two-tab row that picks which priority's ringtone list
 * is shown.
 */
package com.tallera.secure67.screens.notificationDialog

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Switch
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.BoxOverlay
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.composables.msmSwitchColors
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.common.enums.Priority
import com.tallera.common.utils.getIndefiniteCalendar
import com.tallera.secure67.models.MsmDate
import com.tallera.secure67.networking.responseClasses.LoginResult
import java.util.Calendar

/**
 * Entry point that wires the view model into the child composables; showAwayMessage is called
 * whenever the user asks to disable notifications or edit the away message.
 */
@Composable
fun NotificationLayout(viewModel: NotificationDialogViewModel, showAwayMessage: () -> Unit) {
    val loginResultState = viewModel.loginResult.collectAsState()
    // The stored flag is negative, so it is inverted once here and every child receives the
    // positive form.
    val notificationsEnabled = !loginResultState.value.data.value.disableNotifications

    Column(
        modifier = Modifier
            .fillMaxHeight(.8f)
            .verticalScroll(rememberScrollState()),
    ) {
        Divider(
            modifier = Modifier
                .padding(horizontal = 8.dp),
        )

        // The switch and away message section appear only when the configuration allows users to
        // disable notifications; otherwise the dialog starts directly with the tabs.
        if (loginResultState.value.data.configuration.allowUserDisableNotifications) {
            NotificationsEnabledSwitchRow(
                notificationsEnabled,
                showAwayMessage,
                viewModel::enableNotifications
            )

            CurrentAwayMessageColumn(
                notificationsEnabled,
                loginResultState,
                showAwayMessage,
                viewModel::enableNotifications
            )

            Divider()
        }

        // Local UI state only: it is not saved through the view model, and it goes back to 0
        // (Normal Priority) whenever this composable is newly added to the composition.
        var selectedTab by remember { mutableStateOf(0) }

        // The indicator indexes tabPositions with selectedTab, so the value must stay 0 or 1 to
        // match the two tabs declared below.
        TabRow(
            selectedTabIndex = selectedTab,
            backgroundColor = MaterialTheme.colors.surface,
            indicator = { tabPositions: List<TabPosition> ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                    height = 4.dp,
                    color = MaterialTheme.colors.primaryVariant,
                )
            },
        ) {
            // The first tab's own index is 0, so the raw selected index already follows the
            // relative rule described on the next tab.
            RingtoneListTab(
                selectedTab = selectedTab,
                onClick = {
                    selectedTab = 0
                },
                text = "Normal Priority"
            )

            // Each tab receives the selected index relative to its own, so 0 marks it as selected.
            RingtoneListTab(
                selectedTab = selectedTab - 1,
                onClick = {
                    selectedTab = 1
                },
                text = "High Priority"
            )
        }

        // Remembered once per composition; each entry's ordinal is the value compared against and
        // saved as the selected sound.
        val list = remember { NotificationChannelDefinitions.values().toList() }
        // Both branches differ only in the stored sound they read and the Priority they save
        // under; a tap saves and waits for the login result to move the checkmark.
        if (selectedTab == 0) {
            RingtoneList(
                list,
                loginResultState.value.data.value.sound,
                { ringTone ->
                    viewModel.saveRingtone(ringTone, Priority.Normal)
                },
                viewModel::getMsmPlayer,
                viewModel::removePlayer
            )
        } else if (selectedTab == 1) {
            RingtoneList(
                list,
                loginResultState.value.data.value.highPrioritySound,
                { ringTone ->
                    viewModel.saveRingtone(ringTone, Priority.High)
                },
                viewModel::getMsmPlayer,
                viewModel::removePlayer
            )
        }
    }
}

/**
 * Tapping the switch never disables notifications directly: when enabled it opens the away message
 * flow, and when disabled it re-enables. The new checked value from the Switch is ignored, so the
 * switch keeps showing notificationsEnabled until the state changes.
 */
@Composable
fun NotificationsEnabledSwitchRow(
    notificationsEnabled: Boolean,
    showAwayMessage: () -> Unit,
    enableNotifications: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (notificationsEnabled) "Notifications Enabled" else "Notifications Disabled",
            modifier = Modifier.weight(1f),
            color = if (notificationsEnabled) MaterialTheme.colors.primaryVariant else MaterialTheme.colors.onSurface,
            fontWeight = FontWeight.Bold

        )
        Switch(
            checked = notificationsEnabled,
            onCheckedChange = {
                if (notificationsEnabled) showAwayMessage.invoke() else enableNotifications.invoke()
            },
            colors = msmSwitchColors()
        )
    }
}

/**
 * Shows one of three states. Disabled notifications mean an active away message. Enabled
 * notifications with an awayStart later than now mean a scheduled one. Anything else means no away
 * message.
 */
@Composable
fun CurrentAwayMessageColumn(
    notificationsEnabled: Boolean,
    loginResultState: State<LoginResult>,
    showAwayMessage: () -> Unit,
    enableNotifications: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
    ) {
        // For example, with notifications enabled and awayStart one hour ahead, the second branch
        // shows the scheduled message. Once that time has passed, the third branch shows that no
        // message is active.
        if (!notificationsEnabled) {
            Text(
                text = "Away Message",
                fontWeight = FontWeight.Bold
            )
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text(loginResultState.value.data.value.awayMessage)
                // An awayEnd equal to the time from getIndefiniteCalendar is shown as
                // "Indefinitely"; any other value is shown in its string form.
                Text(
                    if (loginResultState.value.data.value.awayEnd == getIndefiniteCalendar().time) "Ends: Indefinitely" else "Ends: ${loginResultState.value.data.value.awayEnd}"
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons route back through the same callbacks as the switch: editing
                // reopens the away message flow, and removing re-enables notifications.
                EditAwayMessageButton {
                    showAwayMessage.invoke()
                }

                RemoveAwayMessageButton {
                    enableNotifications.invoke()
                }
            }
        } else if (loginResultState.value.data.value.awayStart > MsmDate(Calendar.getInstance().timeInMillis)) {
            Text(
                text = "Scheduled Away Message",
                fontWeight = FontWeight.Bold
            )
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text(loginResultState.value.data.value.awayMessage)
                Text("Starts: ${loginResultState.value.data.value.awayStart}")
                Text(
                    if (loginResultState.value.data.value.awayEnd == getIndefiniteCalendar().time) "Ends: Indefinitely" else "Ends: ${loginResultState.value.data.value.awayEnd}"
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                EditAwayMessageButton {
                    showAwayMessage.invoke()
                }

                RemoveAwayMessageButton {
                    enableNotifications.invoke()
                }
            }
        } else {
            Text(
                text = "Away Message",
                fontWeight = FontWeight.Bold
            )
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text("No Active Away Message")
            }
            // Only one button is shown here, centered in the column, because there is nothing to
            // remove.
            EditAwayMessageButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                onClick = { showAwayMessage.invoke() },
            )
        }
    }
}

/**
 * Reports itself as selected when selectedTab is 0, so callers pass the current index minus the
 * tab's own index.
 */
@Composable
fun RingtoneListTab(
    selectedTab: Int,
    onClick: () -> Unit,
    text: String,
) {
    Tab(
        selected = selectedTab == 0,
        onClick = {
            onClick.invoke()
        },
        modifier = Modifier.padding(vertical = 8.dp),
        text = {
            Text(
                text = text,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
        },
        selectedContentColor = MaterialTheme.colors.primaryVariant
    )
}

@Composable
fun EditAwayMessageButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = { onClick.invoke() },
        modifier = modifier.padding(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White)
    ) {
        Text(
            text = "Edit Away Message"
        )
    }
}

/**
 * Ends the away message by calling whatever the caller supplies; on this screen that is
 * enableNotifications.
 */
@Composable
fun RemoveAwayMessageButton(
    onClick: () -> Unit
) {
    Button(
        onClick = { onClick.invoke() },
        modifier = Modifier.padding(8.dp)
    ) {
        Text(
            text = "Enable Notifications",
            color = when (MaterialTheme.colors.isLight) {
                true -> MaterialTheme.colors.onPrimary
                false -> MaterialTheme.colors.onSurface
            }
        )
    }
}

/**
 * Draws one row per NotificationChannelDefinitions entry. A row is checked when its ordinal equals
 * selectedRingtone. Each row except ordinal 0 gets a preview player that is requested through
 * getPlayer and handed back through removePlayer.
 */
@Composable
fun RingtoneList(
    ringtones: List<NotificationChannelDefinitions>,
    selectedRingtone: Int,
    saveRingtone: (Int) -> Unit,
    getPlayer: (Context, Int) -> MsmMediaPlayer,
    removePlayer: (MsmMediaPlayer) -> Unit
) {
    // Read here, outside the row lambdas, because the players need a Context at creation.
    val context = LocalContext.current
    Column {
        ringtones.forEach { ringtone ->
            val selected = selectedRingtone == ringtone.ordinal
            Box {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A tap on the already selected row does nothing, so repeated taps
                            // never save the same value twice.
                            if (selectedRingtone != ringtone.ordinal) saveRingtone.invoke(ringtone.ordinal)
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // A null onCheckedChange makes the checkbox display-only; selection is handled
                    // by the clickable row around it.
                    Checkbox(
                        checked = selected,
                        onCheckedChange = null,
                        colors = msmCheckboxColors()
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = ringtone.soundLabel,
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp
                    )
                    // Ordinal 0 gets no preview button; the 48dp spacer takes its place in the
                    // row.
                    if (ringtone.ordinal != 0) {
                        // Created once for this row and kept across recompositions. It is not
                        // rebuilt if soundResource later differs for the same position.
                        val player = remember { getPlayer.invoke(context, ringtone.soundResource) }
                        // Keyed on Unit so it runs once. Disposal happens when the row leaves the
                        // composition, for example when switching tabs removes the whole list, and
                        // it returns the player to the view model.
                        DisposableEffect(Unit) {
                            onDispose {
                                removePlayer(player)
                            }
                        }
                        // The same playing flag decides both the action and the icon: a stopped
                        // player starts and shows pause, and a playing one stops and shows play.
                        IconButton(onClick = {
                            if (!player.getIsPlaying.value) {
                                player.play()
                            } else {
                                player.stop()
                            }
                        }) {
                            Icon(
                                imageVector = if (!player.getIsPlaying.value)
                                    Icons.Rounded.PlayArrow
                                else Icons.Rounded.Pause,
                                contentDescription = "Play ringtone",
                                modifier = Modifier.size(32.dp),
                                tint = MaterialTheme.colors.primaryVariant
                            )
                        }
                    } else {
                        Spacer(modifier = Modifier.size(48.dp))
                    }
                }
                // Declared after the Row inside the Box, so the overlay is drawn on top of the
                // selected row.
                BoxOverlay(enabled = selected)
            }
            // Every entry, including the last, is followed by a divider.
            Divider()
        }
    }
}
