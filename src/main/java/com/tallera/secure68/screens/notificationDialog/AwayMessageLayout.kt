/*
 * Builds the away-message screen, where the user picks a start time, an end time or "Indefinite",
 * and one away message, then submits them through viewModel.disableNotifications.
 * AwayMessageLayout holds four pieces of remembered state, seeded once from loginResult: the
 * selected message, the start, the end and the indefinite flag. It hands each piece, with a setter
 * lambda, to the row composables below. All message rows share one nullable selection, so choosing
 * a row replaces the previous choice and tapping the chosen row clears it. StartDateRow opens the
 * shared date and time picker dialogs, and MessageRow gives both kinds of message row the same
 * checkbox and highlight.
 */
package com.tallera.secure68.screens.notificationDialog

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState

import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.DatePickerDialog
import com.tallera.common.composables.TimePickerDialog
import com.tallera.common.composables.overlayModifier
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.composables.msmRadioButtonColors
import com.tallera.common.composables.BoxOverlay
import com.tallera.common.enums.AwayMessageTypes
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.getIndefiniteCalendar
import com.tallera.secure68.networking.responseClasses.AwayMessage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun AwayMessageLayout(viewModel: NotificationDialogViewModel, clearDialog: () -> Unit, backToRingtones: () -> Unit) {
    // Collected as Compose state, so each new loginResult emission recomposes this layout and
    // refreshes awayMessages and the configuration check below.
    val loginResult = viewModel.loginResult.collectAsState()

    val awayMessages = loginResult.value.data.awayMessages

    // remember has no keys, so this seed runs only on first composition and later loginResult
    // changes never reset the user's choice. A message is preselected only if the stored
    // awayMessage is non-empty, awayEnd is still in the future, and some list entry has exactly
    // that text. Otherwise the selection is null, for example when the stored text matches no
    // entry.
    val selectedMessage = remember {
        mutableStateOf(
            when {
                loginResult.value.data.value.awayMessage.isNotEmpty() && loginResult.value.data.value.awayEnd > Calendar.getInstance().time -> {
                    awayMessages.find {
                        it.text == loginResult.value.data.value.awayMessage
                    }
                }
                else -> null
            }
        )
    }

    // An away period still in progress (awayEnd after now) reopens at its stored start. Otherwise
    // the start defaults to the current moment.
    val startTime = remember {
        mutableStateOf(
            when {
                loginResult.value.data.value.awayEnd > Calendar.getInstance().time -> Calendar.getInstance().apply { time = loginResult.value.data.value.awayStart }
                else -> Calendar.getInstance()
            }
        )
    }

    // The clone keeps add() from changing the Calendar held by startTime. With no active period
    // and a start of 14:05, the end defaults to 15:05.
    val endTime = remember {
        mutableStateOf(
            when {
                loginResult.value.data.value.awayEnd > Calendar.getInstance().time -> Calendar.getInstance().apply { time = loginResult.value.data.value.awayEnd }
                else -> (startTime.value.clone() as Calendar).apply { add(Calendar.HOUR, 1) }
            }
        )
    }
    // Always starts unselected. It is not derived from loginResult, so the End row first shows the
    // specific-time option as chosen.
    val indefiniteSelected = remember {
        mutableStateOf(false)
    }
    val focusManager = LocalFocusManager.current

    Column(
        Modifier.pointerInput(Unit) {
            detectTapGestures(onTap = { focusManager.clearFocus() })
        }
    ) {
        Divider(modifier = Modifier.padding(horizontal = 8.dp))


        // Caps the scrolling list at 70% of the available height.
        LazyColumn(Modifier.fillMaxHeight(0.7f)) {

            item {
                // Passing null for the indefinite flag hides the Indefinite option on this row, so
                // its setIndefinite callback is a no-op.
                StartDateRow("Start", startTime.value, {
                    startTime.value = it
                }, null, {})
            }

            item {
                StartDateRow("End", endTime.value, {
                    endTime.value = it
                }, indefiniteSelected.value) {
                    indefiniteSelected.value = it
                }
            }

            item {
                Divider(modifier = Modifier.padding(horizontal = 8.dp))
            }

            // The free-text row is offered only when the server configuration permits editing
            // contact away messages.
            if (loginResult.value.data.configuration.allowContactAwayMessageEdit) {
                item {
                    CustomMessageRow(selectedMessage.value) {
                        selectedMessage.value = it
                    }
                }
            }

            items(awayMessages) { message ->
                AwayMessageRow(selectedMessage.value, {
                    selectedMessage.value = it
                }, message)
            }
        }

        AlertDialogButtonRow(
            DialogButton("Cancel") { backToRingtones() },
            DialogButton(
                "Update",
                selectedMessage.value?.text?.isNotEmpty() == true && !(!indefiniteSelected.value && endTime.value < startTime.value)
            ) {
                // Does nothing while no message is selected. With Indefinite on, the End picker's
                // value is ignored and getIndefiniteCalendar() supplies the end instead.
                // clearDialog runs from the view model's completion callback.
                selectedMessage.value?.apply {
                    viewModel.disableNotifications(startTime.value.time, (if (indefiniteSelected.value) getIndefiniteCalendar() else endTime.value).time, this) {
                        clearDialog()
                    }
                }
            }
        )
    }
}

/**
 * indefiniteSelected is tri-state: null hides the Indefinite choice, true highlights it, and false
 * highlights the specific date/time choice.
 */
@Composable
fun StartDateRow(title: String, time: Calendar, setTime: (Calendar) -> Unit, indefiniteSelected: Boolean?, setIndefinite: (Boolean) -> Unit) {
    // Both formatters use the device locale and are rebuilt on every recomposition.
    val dateFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    val timeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault())

    val showDatePicker = remember {
        mutableStateOf(false)
    }

    val showTimePicker = remember {
        mutableStateOf(false)
    }

    // Each picker is shown while its flag is true. The picker reports its choice through setTime
    // and resets the flag through its dismiss callback.
    if (showTimePicker.value) {
        TimePickerDialog(time, setTime) {
            showTimePicker.value = false
        }
    }

    if (showDatePicker.value) {
        DatePickerDialog(time, setTime) {
            showDatePicker.value = false
        }
    }

    Column(modifier = Modifier
        .padding(8.dp)
        .fillMaxWidth()) {

        Text(text = title, modifier = Modifier.wrapContentSize(Alignment.CenterStart), maxLines = 1)

        if (indefiniteSelected != null) {
            Row(modifier = Modifier
                .then(if (indefiniteSelected) Modifier.overlayModifier(MaterialTheme.colors.primaryVariant) else Modifier)
                .clickable {
                    setIndefinite(true)
                }
                .padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                RadioButton(
                    selected = indefiniteSelected,
                    onClick = null,
                    colors = msmRadioButtonColors()
                )
                Text(text = "Indefinite", modifier = Modifier.weight(1f), textAlign = TextAlign.End)
            }
        }

        Row(modifier = Modifier
            .then(indefiniteSelected?.let { if (!it) Modifier.overlayModifier(MaterialTheme.colors.primaryVariant) else Modifier } ?: Modifier)
            .fillMaxWidth()
            .wrapContentSize(Alignment.CenterEnd)
            .clickable {
                // For the Start row this reaches the empty lambda and does nothing.
                setIndefinite(false)
            }
            .padding(8.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {

            if (indefiniteSelected != null) {
                RadioButton(
                    selected = indefiniteSelected.not(),
                    onClick = null,
                    colors = msmRadioButtonColors()
                )
            }

            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons show the same Calendar. One opens the time picker and the other
                // opens the date picker, and both pickers edit that single value.
                DateRowButton(timeFormatter.format(time.time)) {
                    showTimePicker.value = true
                }

                Spacer(Modifier.padding(4.dp))

                DateRowButton(dateFormatter.format(time.time)) {
                    showDatePicker.value = true
                }
            }
        }
    }
}

@Composable
fun DateRowButton(text: String, onClick: () -> Unit) {
    // clickable comes after padding, so the 4dp padded edge around the text is painted gray but
    // does not respond to taps.
    Text(text = text, modifier = Modifier
        .background(Color.LightGray, RoundedCornerShape(8.dp))
        .padding(4.dp)
        .clickable(onClick = onClick), color = Color.Black, maxLines = 2)
}

@Composable
fun MessageRow(onClick: () -> Unit, checked: Boolean, content: @Composable () -> Unit) {
    // BoxOverlay is drawn after the Row inside the Box, so when enabled it sits over the whole
    // row.
    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            // The checkbox only displays state. Its onCheckedChange is null, and the row's
            // clickable handles the tap.
            Checkbox(
                checked = (checked),
                onCheckedChange = null,
                colors = msmCheckboxColors()
            )

            Spacer(modifier = Modifier.width(8.dp))

            content()
        }
        BoxOverlay(enabled = checked)
    }
}

@Composable
fun CustomMessageRow(selectedMessage: AwayMessage?, setSelectedMessage: (AwayMessage?) -> Unit) {
    // rememberSaveable keeps the typed text across configuration changes. The text starts empty.
    val customMessage = rememberSaveable { mutableStateOf("") }

    // The custom message always has zero values for its first two fields and the USER type
    // ordinal. Only its text changes.
    val customAwayMessage = derivedStateOf {
        AwayMessage(0, 0, customMessage.value, AwayMessageTypes.USER.ordinal, null)
    }

    // Toggles the selection. If the current selection equals the message built from the typed
    // text, tapping clears it. Otherwise the tap selects that message.
    val messageRowContent = remember(selectedMessage, customAwayMessage, setSelectedMessage) { {
        if (selectedMessage == customAwayMessage.value) {
            setSelectedMessage(null)
        } else {
            setSelectedMessage(customAwayMessage.value)
        }
    } }

    MessageRow(messageRowContent, selectedMessage == customAwayMessage.value) {

        // The new text is stored before customAwayMessage.value is read. So the selection that
        // typing sets carries the text just entered: typing "Out" selects a message whose text is
        // "Out".
        val onValueChange = remember(selectedMessage, setSelectedMessage, customAwayMessage, customMessage) {
            { newMessage: String ->
                customMessage.value = newMessage
                // Typing into the field selects the custom message
                if (selectedMessage != customAwayMessage.value) {
                    setSelectedMessage(customAwayMessage.value)
                }
            }
        }

        // Sentence capitalization capitalizes the keyboard at the start of each sentence.
        OutlinedTextField(value = customMessage.value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences))
    }
}

@Composable
fun AwayMessageRow(selectedMessage: AwayMessage?, setSelectedMessage: (AwayMessage?) -> Unit, message: AwayMessage) {
    // The same toggle as the custom row. Tapping the selected preset clears it, and tapping any
    // other preset selects it.
    val messageRowContent = remember(selectedMessage, message, setSelectedMessage) {
        {
            if (selectedMessage == message) {
                setSelectedMessage(null)
            } else {
                setSelectedMessage(message)
            }
        }
    }

    // This row's checkbox and overlay turn on when the shared selection equals this preset.
    MessageRow(messageRowContent, selectedMessage == message) {
        Text(message.text)
    }
}
