/*
 * Builds the notification settings screen in Compose from the view model's login result, which it
 * collects as state so the screen redraws when that result changes. NotificationLayout optionally
 * shows an enable switch and an away-message summary, then a two-tab row that picks between the
 * normal and high priority ringtone lists. Ringtone rows save their enum ordinal through a
 * callback bound to a priority, and each row after ordinal 0 gets a player from the view model
 * that goes back through removePlayer when the row leaves composition. Turning notifications off
 * goes through showAwayMessage, while switching them back on or removing the away message calls
 * enableNotifications.
 */
package com.tallera.secure70.screens.notificationDialog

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.utils.MsmMediaPlayer
import java.util.Calendar
import java.util.Date

@Composable
fun NotificationLayout(viewModel: NotificationDialogViewModel, showAwayMessage: () -> Unit) {
    // collectAsState subscribes for the life of this composable, so every new LoginResult
    // recomposes the whole layout, including the switch, the summary and the selected ringtone
    // marks.
    val loginResultState = viewModel.loginResult.collectAsState()
    // Derived on each recomposition as the negation of disableNotifications, and then passed down
    // to both the switch row and the away-message column so they agree.
    val notificationsEnabled = !loginResultState.value.value.disableNotifications

    Column(
        modifier = Modifier
            .fillMaxHeight(.80f)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {
        Divider(modifier = Modifier.padding(horizontal = 8.dp))

        // The switch and away-message summary appear only when the configuration allows users to
        // disable notifications. Otherwise the tabs sit directly under the first divider.
        if (loginResultState.value.configuration.allowUserDisableNotifications) {
            NotificationsEnabledSwitchRow(
                notificationsEnabled, showAwayMessage, viewModel::enableNotifications
            )

            CurrentAwayMessageColumn(
                notificationsEnabled, loginResultState, showAwayMessage, viewModel::enableNotifications
            )

            Divider()
        }

        //Tabs Row
        val selectedTab = remember { mutableStateOf(0) }
        // The selected tab lives only in this composition and starts at 0, the normal priority
        // tab, so it is not saved to the view model. The indicator indexes tabPositions with it,
        // so it must stay 0 or 1.
        TabRow(
            selectedTabIndex = selectedTab.value,
            backgroundColor = MaterialTheme.colors.surface,
            indicator = { tabPositions: List<TabPosition> ->
                TabRowDefaults.Indicator(
                    Modifier.tabIndicatorOffset(tabPositions[selectedTab.value]),
                    color = MaterialTheme.colors.primaryVariant,
                    height = 4.dp
                )
            },
        ) {
            // RingtoneListTab counts a tab as selected when its first argument is 0. This tab gets
            // selectedTab as it is, so it is selected when the value is 0.
            RingtoneListTab(selectedTab.value, { selectedTab.value = 0 }, "Normal Priority")
            // Passing selectedTab minus one makes this tab selected only when the value is 1 (1 -
            // 1 = 0). When the value is 0 it gets -1, so it is not selected.
            RingtoneListTab(selectedTab.value - 1, { selectedTab.value = 1 }, "High Priority")
        }

        // The enum list is remembered so values() is not copied into a new list on every
        // recomposition.
        val fullRingtoneList = remember { NotificationChannelDefinitions.values().toList() }

        // There is no else branch, so any value other than 0 or 1 would show no ringtone list.
        when (selectedTab.value) {
            0 -> {
                // Silent is removed unless the configuration allows it for normal priority.
                // Filtering keeps the enum entries themselves, so each row still saves its enum
                // ordinal, not its position in this shorter list.
                val ringtones = if (!loginResultState.value.configuration.allowContactSilentNormal) {
                    fullRingtoneList.filter { it != NotificationChannelDefinitions.Silent }
                } else { fullRingtoneList }

                RingtoneList(
                    ringtones = ringtones,
                    selectedRingtone = loginResultState.value.value.sound,
                    saveRingtone = { soundIndex ->
                        viewModel.saveRingtone(soundIndex, Priority.Normal)
                    },
                    getPlayer = viewModel::getMsmPlayer,
                    removePlayer = viewModel::removePlayer
                )
            }
            1 -> {
                // This is the same filtering as the normal tab, but controlled by the high
                // priority flag.
                val ringtones = if (!loginResultState.value.configuration.allowContactSilentHiPri) {
                    fullRingtoneList.filter { it != NotificationChannelDefinitions.Silent }
                } else { fullRingtoneList }

                RingtoneList(
                    ringtones = ringtones,
                    selectedRingtone = loginResultState.value.value.highPrioritySound,
                    saveRingtone = { soundIndex ->
                        viewModel.saveRingtone(soundIndex, Priority.High)
                    },
                    getPlayer = viewModel::getMsmPlayer,
                    removePlayer = viewModel::removePlayer
                )
            }
        }

    }
}

@Composable
fun NotificationsEnabledSwitchRow(
    notificationsEnabled: Boolean, showAwayMessage: () -> Unit, enableNotifications: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the label take the free width, which pushes the switch to the end of the
        // row.
        Text(
            text = "${if (notificationsEnabled) "Notifications Enabled" else "Notifications Disabled"}",
            modifier = Modifier.weight(1f),
            color = if (notificationsEnabled)
                MaterialTheme.colors.primaryVariant
            else
                MaterialTheme.colors.onSurface,
            fontWeight = FontWeight.Bold
        )
        // The switch is controlled: checked follows notificationsEnabled, so it only flips once a
        // new LoginResult arrives after the callback runs. Switching off never disables anything
        // here; it only calls showAwayMessage.
        Switch(
            checked = notificationsEnabled,
            onCheckedChange = {
                if (notificationsEnabled) {
                    // Turn off notifications
                    showAwayMessage()
                } else {
                    // Enable notifications
                    enableNotifications()
                }
             },
            colors = msmSwitchColors()
        )
    }
}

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

        // There are three cases. When notifications are disabled, the current away message is
        // shown. When they are enabled but awayStart is later than now, a scheduled message is
        // shown. In every other case, no message is shown.
        if (!notificationsEnabled) {
            Text("Away Message", fontWeight = FontWeight.Bold)
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text(loginResultState.value.value.awayMessage)
                // Date equality compares milliseconds, so only an awayEnd exactly equal to the
                // indefinite calendar's time reads "Indefinitely". Any other end shows Date's
                // default toString text.
                Text(
                    text = if (loginResultState.value.value.awayEnd == getIndefiniteCalendar().time) {
                        "Ends: Indefinitely"
                    } else {
                        "Ends: ${loginResultState.value.value.awayEnd}"
                    }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                EditAwayMessageButton(onClick = showAwayMessage)
                // Removing the away message uses the same enableNotifications action as turning
                // the switch back on.
                RemoveAwayMessageButton(onClick = enableNotifications)
            }
        } else if (loginResultState.value.value.awayStart > Date(Calendar.getInstance().timeInMillis)) {
            // This branch is reached only with notifications enabled and awayStart after the
            // current time, which is built from Calendar.getInstance().
            Text("Scheduled Away Message", fontWeight = FontWeight.Bold)
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text(loginResultState.value.value.awayMessage)
                Text("Starts: ${loginResultState.value.value.awayStart}")
                Text(
                    text = if (loginResultState.value.value.awayEnd == getIndefiniteCalendar().time) {
                        "Ends: Indefinitely"
                    } else {
                        "Ends: ${loginResultState.value.value.awayEnd}"
                    }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                EditAwayMessageButton(onClick = showAwayMessage)
                // This is the same pair of actions as the disabled case: edit opens the
                // away-message flow, and remove re-enables notifications.
                RemoveAwayMessageButton(onClick = enableNotifications)
            }
        } else {
            //Current Away Message
            Text("Away Message", fontWeight = FontWeight.Bold)
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text("No Away Message Set")
            }
            // There is no surrounding Row here, so the single button is centred with the Column's
            // align modifier instead.
            EditAwayMessageButton(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                onClick = showAwayMessage
            )
        }
    }
}

@Composable
fun RingtoneListTab(selectedTab: Int, onClick: () -> Unit, text: String) {
    // Selection is decided by the caller's offset index, so this composable needs no knowledge of
    // its own position.
    Tab(
        selected = selectedTab == 0,
        onClick = onClick,
        modifier = Modifier.padding(vertical = 8.dp),
        text = { Text(text, fontWeight = FontWeight.Bold, fontSize = 16.sp) },
        selectedContentColor = MaterialTheme.colors.primaryVariant
    )
}

@Composable
fun EditAwayMessageButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The outlined button is given a white background, so it keeps that fill whatever the surface
    // colour is.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.padding(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White)
    ) {
        Text(
            text = "Edit Away Message",
            color = MaterialTheme.colors.primaryVariant,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun RemoveAwayMessageButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.padding(8.dp)
    ) {
        Text(
            text = "Remove Away Message",
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun RingtoneList(
    ringtones: List<NotificationChannelDefinitions>,
    selectedRingtone: Int,
    saveRingtone: (Int) -> Unit,
    getPlayer: (Context, Int) -> MsmMediaPlayer,
    removePlayer: (MsmMediaPlayer) -> Unit
) {
    // The context is read during composition because getPlayer is called inside remember, which
    // has no composition locals of its own.
    val context = LocalContext.current

    Column {
        ringtones.forEach { ringtone ->
            Box {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Tapping the ringtone that is already selected does nothing. Any
                            // other tap saves the new ordinal, and the checkmark moves only when
                            // the updated login result flows back in.
                            if (selectedRingtone != ringtone.ordinal) {
                                saveRingtone(ringtone.ordinal)
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // A null onCheckedChange makes the checkbox display-only, so taps are handled
                    // by the clickable row instead.
                    Checkbox(
                        checked = selectedRingtone == ringtone.ordinal,
                        onCheckedChange = null,
                        colors = msmCheckboxColors()
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = ringtone.soundLabel,
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp
                    )

                    // The entry with ordinal 0 gets no player. The 48dp spacer in the else branch
                    // fills the space the icon button would take, so the labels stay aligned.
                    if (ringtone.ordinal != 0) {
                        // With no key, remember creates the player once, when this row first
                        // enters composition, and reuses it on recompositions.
                        val player = remember {
                            getPlayer(context, ringtone.soundResource)
                        }
                        // The Unit key makes the effect run once. onDispose hands the player to
                        // removePlayer when the row leaves composition, for example when switching
                        // tabs replaces the list.
                        DisposableEffect(Unit) {
                            onDispose {
                                removePlayer(player)
                            }
                        }

                        // The same button toggles playback: it calls play when getIsPlaying
                        // reports false and stop otherwise.
                        IconButton(
                            onClick = {
                                if (!player.getIsPlaying.value) {
                                    player.play()
                                } else {
                                    player.stop()
                                }
                            }
                        ) {
                            // The icon reads the same flag in composition, showing play while
                            // stopped and pause while playing.
                            Icon(
                                imageVector = if (!player.getIsPlaying.value) {
                                    Icons.Rounded.PlayArrow
                                } else {
                                    Icons.Rounded.Pause
                                },
                                contentDescription = "Play ringtone",
                                modifier = Modifier.size(32.dp),
                                tint = MaterialTheme.colors.primaryVariant
                            )
                        }
                    } else { Spacer(modifier = Modifier.size(48.dp)) }
                }
                // The overlay is drawn over the row inside the Box and is enabled only for the
                // selected ringtone.
                BoxOverlay(enabled = selectedRingtone == ringtone.ordinal)
            }

            // A divider follows every row, including the last one.
            Divider()
        }
    }
}
