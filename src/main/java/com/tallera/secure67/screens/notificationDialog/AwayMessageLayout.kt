/*
 * Lets the user choose an away message and a start and end time, then passes the choice to the
 * view model. AwayMessageLayout reads the login result from the view model. It seeds the selected
 * message and both times from the stored away settings when their end is still in the future. It
 * owns all of that state and passes setters down to StartDateRow, CustomMessageRow and
 * AwayMessageRow, which only report changes through callbacks. MessageRow and DateRowButton are
 * shared row pieces. Update stays disabled until a message with non-empty text is chosen and the
 * end is indefinite or not before the start.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.BoxOverlay
import com.tallera.common.composables.DatePickerDialog
import com.tallera.common.composables.TimePickerDialog
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.composables.msmRadioButtonColors
import com.tallera.common.composables.overlayModifier
import com.tallera.common.enums.AwayMessageTypes
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.getIndefiniteCalendar
import com.tallera.secure67.networking.responseClasses.AwayMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun AwayMessageLayout(viewModel: NotificationDialogViewModel, clearDialog: () -> Unit, backToRingtones: () -> Unit) {
    // collectAsState recomposes on every new login result, but the remember blocks below read it
    // only on first composition, so later results do not reset the user's choices.
    val loginResult by viewModel.loginResult.collectAsState()
    val messages = loginResult.data.awayMessages
    // Preselects only when a stored away message exists and its end is still ahead. The match is
    // by text against the list, so stored text that is not in the list leaves nothing selected.
    val selectedMessage = remember {
        mutableStateOf(
            if (loginResult.data.value.awayMessage.isNotEmpty() && loginResult.data.value.awayEnd > Calendar.getInstance().time) {
                messages.firstOrNull { message -> message.text == loginResult.data.value.awayMessage }
            } else {
                null
            },
        )
    }
    // While a stored away period is still running, editing starts from its saved start; otherwise
    // the start is now.
    val startTime =
        remember {
            mutableStateOf(
                if (loginResult.data.value.awayEnd > Calendar.getInstance().time) {
                    Calendar.getInstance().apply { time = loginResult.data.value.awayStart }
                } else {
                    Calendar.getInstance()
                },
            )
        }
    // Without a running away period the end is one hour after the start, so a start of 2:00 PM
    // gives 3:00 PM. The clone keeps add() from also moving the start calendar.
    val endTime =
        remember {
            mutableStateOf(
                if (loginResult.data.value.awayEnd > Calendar.getInstance().time) {
                    Calendar.getInstance().apply { time = loginResult.data.value.awayEnd }
                } else {
                    (startTime.value.clone() as Calendar).apply { add(Calendar.HOUR, 1) }
                },
            )
        }
    // Always starts as false, whatever end time is stored; only the End row's radio buttons change
    // it.
    val indefiniteSelected = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Tapping outside a text field drops the keyboard focus
    Column(modifier = Modifier.pointerInput(Unit) { detectTapGestures(onTap = { focusManager.clearFocus() }) }) {
        Divider(Modifier.padding(horizontal = 8.dp))
        // Capped at 70% of the height so the button row below stays on screen when the list is
        // long.
        LazyColumn(Modifier.fillMaxHeight(0.7f)) {
            item {
                // Passing null for the indefinite flag hides the radio buttons, so the no-op
                // setter is never given a value that matters.
                StartDateRow("Start", startTime.value, { startTime.value = it }, null, {})
            }
            item {
                StartDateRow(
                    "End",
                    endTime.value,
                    { endTime.value = it },
                    indefiniteSelected.value,
                    { indefiniteSelected.value = it },
                )
            }
            item {
                Divider(Modifier.padding(horizontal = 8.dp))
            }
            // The free-text row appears only when the configuration allows contacts to edit away
            // messages.
            if (loginResult.data.configuration.allowContactAwayMessageEdit) {
                item {
                    CustomMessageRow(selectedMessage.value) { selectedMessage.value = it }
                }
            }
            items(messages.size) { index ->
                AwayMessageRow(selectedMessage.value, { selectedMessage.value = it }, messages[index])
            }
        }
        // Calendars compare by instant, and equal times pass. A start of 2:00 with an end of 1:30
        // blocks Update unless Indefinite is chosen.
        val canUpdate = selectedMessage.value != null && selectedMessage.value?.text?.isNotEmpty() == true &&
            (indefiniteSelected.value || endTime.value >= startTime.value)
        AlertDialogButtonRow(
            DialogButton("Cancel", onClick = backToRingtones),
            DialogButton(
                "Update",
                enabled = canUpdate,
                onClick = {
                    selectedMessage.value?.let {
                        // With Indefinite chosen, the end sent is getIndefiniteCalendar's time
                        // instead of the End row's value. clearDialog goes to the view model
                        // rather than being called here.
                        viewModel.disableNotifications(
                            startTime.value.time,
                            if (indefiniteSelected.value) getIndefiniteCalendar().time else endTime.value.time,
                            it,
                            clearDialog,
                        )
                    }
                },
            ),
        )
    }
}

/**
 * Serves both the Start and End rows. A null indefiniteSelected gives a plain date and time row. A
 * non-null value adds an Indefinite option above it and turns the row into a second radio option.
 */
@Composable
fun StartDateRow(
    title: String,
    time: Calendar,
    setTime: (Calendar) -> Unit,
    indefiniteSelected: Boolean?,
    setIndefinite: (Boolean) -> Unit,
) {
    // Both formats use the default locale and are rebuilt on each recomposition; "h:mm a" shows
    // 15:05 as 3:05 PM.
    val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    // Each row remembers its own picker flags, so opening the Start picker does not affect the End
    // row.
    val datePickerDialog = remember { mutableStateOf(false) }
    val timePickerDialog = remember { mutableStateOf(false) }
    // Both pickers write through the same setTime, so a picked value goes straight to the parent's
    // state; the close callbacks only clear the flag.
    if (timePickerDialog.value) {
        TimePickerDialog(
            time,
            setTime,
            closeTimePicker = { timePickerDialog.value = false },
        )
    }
    if (datePickerDialog.value) {
        DatePickerDialog(
            time = time,
            setTime = setTime,
            closeDatePicker = { datePickerDialog.value = false },
        )
    }
    Column(Modifier.padding(8.dp).fillMaxWidth()) {
        Text(title, modifier = Modifier.wrapContentSize(Alignment.CenterStart), maxLines = 1)
        // The Indefinite option gets the highlight overlay when chosen, and tapping it reports
        // true.
        if (indefiniteSelected != null) {
            Row(
                Modifier
                    .then(if (indefiniteSelected) Modifier.overlayModifier(MaterialTheme.colors.primaryVariant) else Modifier)
                    .clickable { setIndefinite(true) }
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                RadioButton(
                    selected = indefiniteSelected,
                    onClick = null,
                    colors = msmRadioButtonColors(),
                )
                Text(
                    text = "Indefinite",
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // This row is highlighted when Indefinite is offered but not chosen. Tapping it reports
        // false, which on the Start row goes to the no-op setter.
        Row(
            Modifier
                .then(
                    if (indefiniteSelected == null) {
                        Modifier
                    } else if (!indefiniteSelected) {
                        Modifier.overlayModifier(MaterialTheme.colors.primaryVariant)
                    } else {
                        Modifier
                    },
                )
                .fillMaxWidth()
                .wrapContentSize(Alignment.CenterEnd)
                .clickable { setIndefinite(false) }
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            if (indefiniteSelected != null) {
                RadioButton(
                    selected = !indefiniteSelected,
                    onClick = null,
                    colors = msmRadioButtonColors(),
                )
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.weight(1f),
            ) {
                // Each chip opens its own picker, time first and then date.
                DateRowButton(
                    timeFormat.format(time.time),
                ) { timePickerDialog.value = true }
                Spacer(Modifier.padding(4.dp))
                DateRowButton(
                    dateFormat.format(time.time),
                ) { datePickerDialog.value = true }
            }
        }
    }
}

/**
 * The background comes before the padding, so the 4dp inset stays inside the grey rounded chip.
 */
@Composable
fun DateRowButton(text: String, onClick: () -> Unit) {
    Text(
        text,
        modifier =
            Modifier
                .background(Color.LightGray, shape = RoundedCornerShape(8.dp))
                .padding(4.dp)
                .clickable(onClick = onClick),
        color = Color.Black,
        maxLines = 2,
    )
}

/**
 * The checkbox has no change handler and only mirrors checked; taps are handled by the row's
 * clickable. BoxOverlay is stacked over the row inside the Box to highlight it when checked.
 */
@Composable
fun MessageRow(onClick: () -> Unit, checked: Boolean, content: @Composable () -> Unit) {
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Checkbox(
                checked = checked,
                colors = msmCheckboxColors(),
                onCheckedChange = null,
                enabled = true,
            )
            Spacer(Modifier.width(8.dp))
            content()
        }
        BoxOverlay(enabled = checked)
    }
}

@Composable
fun CustomMessageRow(
    selectedMessage: AwayMessage?,
    setSelectedMessage: (AwayMessage?) -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes, while the parent's
    // selection uses plain remember.
    var message by rememberSaveable { mutableStateOf("") }
    // Wraps the text in an AwayMessage with zero ids and the USER type ordinal. This row shows as
    // checked only when the parent's selected value compares equal to it.
    val awayMessage by derivedStateOf {
        AwayMessage(0, 0, message, AwayMessageTypes.USER.ordinal)
    }
    val onClick =
        remember(selectedMessage, awayMessage, setSelectedMessage) {
            {
                // Tapping an already-selected custom message clears the selection, and tapping it
                // otherwise selects the current text.
                if (selectedMessage == awayMessage) {
                    setSelectedMessage(null)
                } else {
                    setSelectedMessage(awayMessage)
                }
            }
        }
    MessageRow(onClick = onClick, checked = selectedMessage == awayMessage) {
        OutlinedTextField(
            value = message,
            onValueChange = { text ->
                // Keep the custom message selected while it is edited
                val wasSelected = selectedMessage == awayMessage
                message = text
                if (wasSelected) {
                    // After the text changes, the derived message carries the new text and is sent
                    // again. Otherwise the parent would still hold the old text, equality would
                    // fail, and the row would appear unchecked.
                    setSelectedMessage(awayMessage)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions =
                KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                ),
        )
    }
}

@Composable
fun AwayMessageRow(
    selectedMessage: AwayMessage?,
    setSelectedMessage: (AwayMessage?) -> Unit,
    message: AwayMessage,
) {
    // Same toggle as the custom row: tapping the selected message clears it, and tapping any other
    // message selects it, so at most one message is selected.
    val onClick =
        remember(selectedMessage, message, setSelectedMessage) {
            {
                if (selectedMessage == message) {
                    setSelectedMessage(null)
                } else {
                    setSelectedMessage(message)
                }
            }
        }
    MessageRow(
        onClick = onClick,
        checked = selectedMessage == message,
    ) {
        // Shows the list message's text read-only; only the custom row can be edited.
        Text(message.text)
    }
}
