/*
 * Builds the notification settings dialog content: an optional enable switch with an away-message
 * summary, then two tabs that each list the notification sounds for one priority. Every displayed
 * value is read from the view model's login result state, so the screen only reflects what that
 * state holds. User actions go back out as callbacks: switching off or editing goes through
 * showAwayMessage, removing or switching on calls enableNotifications, and choosing a sound calls
 * saveRingtone with the enum ordinal and the tab's priority. Sound previews get a player from the
 * view model for each row and hand it back through removePlayer when the row leaves composition.
 */
package com.tallera.secure68.screens.notificationDialog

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
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Edit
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
import com.tallera.secure68.models.MsmDate
import com.tallera.secure68.networking.responseClasses.LoginResult
import java.util.Calendar

@Composable
fun NotificationLayout(viewModel: NotificationDialogViewModel, showAwayMessage: () -> Unit) {
    // Collecting here means each later read of loginResultState.value is tracked, so a new login
    // result redraws the switch, the away message and the checked sounds.
    val loginResultState = viewModel.loginResult.collectAsState()
    // The stored flag is negative, so it is inverted once here, and every child below receives the
    // positive form.
    val notificationsEnabled = !loginResultState.value.data.value.disableNotifications

    Column(
        modifier = Modifier
            .fillMaxHeight(0.8f)
            .verticalScroll(rememberScrollState())
    ) {
        Divider(modifier = Modifier.padding(horizontal = 8.dp))
        // The switch and away-message section appear only when the configuration allows users to
        // turn notifications off; otherwise the dialog goes straight to the tabs.
        if (loginResultState.value.data.configuration.allowUserDisableNotifications) {
            NotificationsEnabledSwitchRow(
                notificationsEnabled = notificationsEnabled,
                showAwayMessage,
                viewModel::enableNotifications
            )
            CurrentAwayMessageColumn(
                notificationsEnabled = notificationsEnabled, loginResultState, showAwayMessage,
                viewModel::enableNotifications
            )
            Divider()
        }

        // Tab selection is local UI state that starts on the normal-priority tab (0) and returns
        // to 0 whenever this composable leaves composition.
        val tabIndex = remember { mutableStateOf(0) }

        // The indicator indexes tabPositions with tabIndex, so tabIndex must stay 0 or 1 to match
        // the two tabs declared below.
        TabRow(selectedTabIndex = tabIndex.value,
            backgroundColor = MaterialTheme.colors.surface,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[tabIndex.value]),
                    height = 4.dp,
                    color = MaterialTheme.colors.primaryVariant
                )
            }) {
            RingtoneListTab(tabIndex.value, onClick = { tabIndex.value = 0 }, "Normal Priority")

            // RingtoneListTab treats 0 as selected, so each tab receives tabIndex shifted by its
            // own position: with tabIndex 1 the first tab gets 1 (unselected) and this tab gets 0
            // (selected).
            RingtoneListTab(tabIndex.value - 1, onClick = { tabIndex.value = 1 }, "High Priority")
        }

        val notificationChannels = remember {
            // Remembered once, so each recomposition passes the same list of all sound definitions
            // to whichever tab is showing.
            NotificationChannelDefinitions.values().toList()
        }

        // Each branch is a separate call site, so switching tabs removes the other list from
        // composition and its rows dispose their preview players.
        when (tabIndex.value) {
            // Both tabs list the same sounds and differ only in which stored sound is checked and
            // which Priority a new choice is saved under.
            0 -> RingtoneList(
                ringtones = notificationChannels,
                selectedRingtone = loginResultState.value.data.value.sound,
                saveRingtone = { viewModel.saveRingtone(it, Priority.Normal) },
                getPlayer = viewModel::getMsmPlayer,
                removePlayer = viewModel::removePlayer
            )
            1 -> RingtoneList(
                ringtones = notificationChannels,
                selectedRingtone = loginResultState.value.data.value.highPrioritySound,
                saveRingtone = { viewModel.saveRingtone(it, Priority.High) },
                getPlayer = viewModel::getMsmPlayer,
                removePlayer = viewModel::removePlayer
            )
        }
    }
}

/**
 * Shows an enabled or disabled label and a switch whose position comes only from
 * notificationsEnabled, so the switch moves only after the stored state changes.
 */
@Composable
fun NotificationsEnabledSwitchRow(notificationsEnabled: Boolean, showAwayMessage:() -> Unit, enableNotifications:() -> Unit) {
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
        text = if (notificationsEnabled) "Notifications Enabled" else "Notifications Disabled",
        modifier = Modifier.weight(1f),
        color = if (notificationsEnabled) MaterialTheme.colors.primaryVariant else MaterialTheme.colors.onSurface,
        fontWeight = FontWeight.Bold)

        // The new checked value is ignored: from the enabled state the switch routes through
        // showAwayMessage instead of disabling directly, and from the disabled state it calls
        // enableNotifications.
        Switch(
            checked = notificationsEnabled,
            onCheckedChange = {
                if (notificationsEnabled) showAwayMessage() else enableNotifications()
            },
            colors = msmSwitchColors()
        )
    }
}

/**
 * Chooses one of three layouts from the enabled flag and the stored away start. Notifications off
 * shows the active away message with edit and remove buttons. Notifications on with a start later
 * than now shows it as scheduled with the same buttons. Otherwise only a heading and a centred
 * edit button appear.
 */
@Composable
fun CurrentAwayMessageColumn(
    notificationsEnabled: Boolean,
    loginResultState: State<LoginResult>,
    showAwayMessage: () -> Unit,
    enableNotifications: () -> Unit
) {
    Column(modifier = Modifier
        .padding(8.dp)
        .fillMaxWidth()) {
        if (!notificationsEnabled) {
            Text(
                "Away Message",
                fontWeight = FontWeight.Bold
            )
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Text(loginResultState.value.data.value.awayMessage)
                // An end equal to the indefinite calendar's time marks a message with no end and
                // is shown as text. Any other value is appended through its string form.
                Text(
                    text = if (loginResultState.value.data.value.awayEnd == com.tallera.common.utils.getIndefiniteCalendar().time) {
                        "Ends: Indefinitely"
                    } else {
                        "Ends: " + loginResultState.value.data.value.awayEnd
                    }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                EditAwayMessageButton(onClick = showAwayMessage)
                // Removing the away message reuses enableNotifications, the same callback the
                // switch uses to turn notifications back on.
                RemoveAwayMessageButton(onClick = enableNotifications)
            }
        } else {
            // away message that starts later
            if (loginResultState.value.data.value.awayStart > MsmDate(Calendar.getInstance().timeInMillis)) {
                // The start was compared with an MsmDate built from the current time when this
                // composable last ran, so a scheduled message moves to the plain layout only on a
                // later recomposition.
                Text(
                    "Scheduled Away Message",
                    fontWeight = FontWeight.Bold
                )
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                    Text(loginResultState.value.data.value.awayMessage)
                    Text("Starts: " + loginResultState.value.data.value.awayStart)
                    Text(
                        text = if (loginResultState.value.data.value.awayEnd == com.tallera.common.utils.getIndefiniteCalendar().time) {
                            "Ends: Indefinitely"
                        } else {
                            "Ends: " + loginResultState.value.data.value.awayEnd
                        }
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    EditAwayMessageButton(onClick = showAwayMessage)
                    RemoveAwayMessageButton(onClick = enableNotifications)
                }
            } else {
                Text(
                    "Away Message",
                    fontWeight = FontWeight.Bold
                )
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                }
                // With no active or scheduled message, only the edit button is offered, centred in
                // the column through the modifier passed in.
                EditAwayMessageButton(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    onClick = showAwayMessage
                )
            }
        }
    }
}

/**
 * Marks the tab selected only when selectedTab is 0, so callers pass the current index minus this
 * tab's position. The label is bold at 16sp and uses primaryVariant when selected.
 */
@Composable
fun RingtoneListTab(selectedTab: Int, onClick:() -> Unit, text: String) {
    Tab(
        selected = selectedTab == 0,
        onClick = onClick,
        modifier = Modifier.padding(vertical = 8.dp),
        selectedContentColor = MaterialTheme.colors.primaryVariant,
        text = { Text(
            text = text,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp
        ) }
    )
}

/**
 * The caller's modifier comes first and the 8dp padding is added after it, so the centring from
 * CurrentAwayMessageColumn is kept.
 */
@Composable
fun EditAwayMessageButton(modifier: Modifier = Modifier,onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.padding(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White),
        content = {
            Text(text = "Edit "
                , fontWeight = FontWeight.Normal)
            Icon(imageVector = Icons.Default.Edit, contentDescription = "Edit Away Message")
        }
    )
}

@Composable
fun RemoveAwayMessageButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.padding(8.dp),
        content = {
            Text(text = "Remove ", fontWeight = FontWeight.Normal)
            Icon(imageVector = Icons.Default.Clear, contentDescription = "Remove Away Message")
        }
    )
}

/**
 * Draws one row per sound definition and identifies each by its enum ordinal. The checked row is
 * the one whose ordinal equals selectedRingtone, and tapping another row saves that row's ordinal.
 * For example, with selectedRingtone 2 the third entry is checked and overlaid, tapping it does
 * nothing, and tapping the second entry calls saveRingtone(1).
 */
@Composable
fun RingtoneList(ringtones: List<NotificationChannelDefinitions>,
                  selectedRingtone: Int,
                  saveRingtone: (Int) -> Unit,
                  getPlayer: (Context, Int) -> MsmMediaPlayer,
                  removePlayer: (MsmMediaPlayer) -> Unit
) {
    val context = LocalContext.current
    Column(modifier = Modifier) {
        for (ringtone in ringtones) {
            Box(contentAlignment = Alignment.TopStart) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Tapping the row that is already chosen is skipped, so no repeat save
                            // is sent.
                            if (selectedRingtone != ringtone.ordinal)
                                saveRingtone(ringtone.ordinal)
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    ) {

                    Spacer(Modifier.width(8.dp))
                    Checkbox(
                        checked = (selectedRingtone == ringtone.ordinal),
                        colors = msmCheckboxColors(),
                        onCheckedChange = null // the clickable row handles selection
                    )

                    Spacer(Modifier.width(8.dp))

                    Text(
                        text = ringtone.soundLabel,
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp,
                    )

                    // Ordinal 0 gets no preview button. The 48dp spacer in the else branch takes
                    // the place of the IconButton so that the labels line up.
                    if (ringtone.ordinal != 0) {
                        // The player is created once per row for that row's sound resource and
                        // kept across recompositions. Because remember is called inside the loop,
                        // it is tied to the row's position.
                        val player = remember { getPlayer(context, ringtone.soundResource) }

                        // Keyed on Unit, the effect is set up once per row, and onDispose hands
                        // the player back to the view model when the row or the whole list leaves
                        // composition, as on a tab switch.
                        DisposableEffect(Unit) {
                            onDispose {
                                removePlayer(player)
                            }
                        }

                        // The button toggles on the player's playing flag, and the icon below
                        // reads the same flag to choose between play and pause.
                        IconButton(
                            onClick = {
                                if (!player.getIsPlaying.value) player.play()
                                else player.stop()
                            },

                        ) {
                            Icon(
                                imageVector = if (!player.getIsPlaying.value) Icons.Rounded.PlayArrow else Icons.Rounded.Pause,
                                contentDescription = "Play ringtone",
                                modifier = Modifier.size(32.dp),
                                tint = MaterialTheme.colors.primaryVariant
                            )
                        }
                    } else {
                        Spacer(modifier = Modifier.size(48.dp))
                    }
                }
                // The overlay sits over the row inside the Box and is enabled only for the checked
                // sound.
                BoxOverlay(enabled = selectedRingtone == ringtone.ordinal)
            }
            Divider()
        }
    }
}
