/*
 * Lets the user pick an away period and message, then submits it through the view model.
 * AwayMessageLayout seeds one shared nullable selection and the start and end calendars from the
 * login result, using the stored values only while the stored away period has not yet ended. Two
 * StartDateRow rows edit the calendars through setter lambdas, and only the end row offers the
 * indefinite toggle. The custom row and the preset rows all read and write that single selection
 * through MessageRow, so at most one message is checked. Update passes start, end and message to
 * disableNotifications.
 */
package com.tallera.secure70.screens.notificationDialog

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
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
import com.tallera.secure70.networking.resultClasses.AwayMessage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun AwayMessageLayout (
    viewModel: NotificationDialogViewModel,
    clearDialog: () -> Unit,
    backToRingtones: () -> Unit,
) {
    // The collected state drives recomposition, so awayMessages is re-read each time the login
    // result changes.
    val loginResultState = viewModel.loginResult.collectAsState()
    val awayMessages = loginResultState.value.awayMessages
    // The initial selection is computed once inside remember, so later login result updates do not
    // reset it. A stored message is preselected only if it is non-empty and awayEnd is still in
    // the future, and only when a preset has the same text; otherwise find gives null.
    val selectedMessage = remember { mutableStateOf(
        if (loginResultState.value.value.awayMessage.isNotEmpty() && loginResultState.value.value.awayEnd > Calendar.getInstance().time)
            awayMessages.find { it.text == loginResultState.value.value.awayMessage }
        else
            null
    ) }
    // While the stored period is still running, start begins at awayStart; once awayEnd has
    // passed, it begins at the current time.
    val startTime = remember { mutableStateOf(
        if (loginResultState.value.value.awayEnd > Calendar.getInstance().time) Calendar.getInstance().apply { time = loginResultState.value.value.awayStart }
        else Calendar.getInstance()
    ) }
    // Without a running period, end defaults to one hour after start, for example 14:05 becomes
    // 15:05. The clone keeps add() from also moving the Calendar held by startTime.
    val endTime = remember { mutableStateOf(
        if (loginResultState.value.value.awayEnd > Calendar.getInstance().time) Calendar.getInstance().apply { time = loginResultState.value.value.awayEnd }
        else (startTime.value.clone() as Calendar).apply { add(Calendar.HOUR, 1) }
    ) }
    // Indefinite always starts unselected, even when a stored period with an end date is shown.
    val indefiniteSelected = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    Column(
        // Tapping anywhere in the layout drops the keyboard focus
        modifier = Modifier.Companion.pointerInput(Unit) {
            detectTapGestures(
                onTap = {
                    focusManager.clearFocus()
                }
            )
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Divider(
            modifier = Modifier.Companion.padding(horizontal = 8.dp),
        )
        // The list is capped at 70% of the available height, which leaves room below it for the
        // button row.
        LazyColumn(
            modifier = Modifier.Companion.fillMaxHeight(0.7f)
        ) {
            item {
                // Passing null hides the indefinite radio and the highlight for the start row, so
                // its setIndefinite is never needed and does nothing.
                StartDateRow(
                    title = "Start",
                    time = startTime.value,
                    setTime = { startTime.value = it },
                    indefiniteSelected = null,
                    setIndefinite = {},
                )
            }
            item {
                // The end row owns the indefinite flag: tapping its Indefinite line sets it to
                // true, and tapping its time line sets it to false.
                StartDateRow(
                    title = "End",
                    time = endTime.value,
                    setTime = { endTime.value = it },
                    indefiniteSelected = indefiniteSelected.value,
                    setIndefinite = { indefiniteSelected.value = it },
                )
            }
            item {
                Divider(
                    modifier = Modifier.Companion.padding(horizontal = 8.dp),
                )
            }
            // The free-text row is added only when the configuration allows contacts to edit their
            // away message.
            if (loginResultState.value.configuration.allowContactAwayMessageEdit) {
                item {
                    CustomMessageRow(
                        selectedMessage = selectedMessage.value,
                        setSelectedMessage = {
                            selectedMessage.value = it
                        }
                    )
                }
            }
            // Each preset writes to the same selectedMessage, so choosing one replaces any custom
            // or earlier selection.
            items(awayMessages) { message ->
                AwayMessageRow(
                    selectedMessage = selectedMessage.value,
                    setSelectedMessage = {
                        selectedMessage.value = it
                    },
                    message = message,
                )
            }
        }
        val backDialogButton = DialogButton(
            text = "Cancel",
            onClick = backToRingtones,
        )
        // Example: start 14:00 and end 13:00 keep Update disabled, but selecting Indefinite
        // enables it because the end comparison is then skipped.
        AlertDialogButtonRow(
            negativeButton = backDialogButton,
            positiveButton =
            DialogButton(
                text = "Update",
                // Needs a non-empty message and, unless indefinite, an end not before the start
                enabled = !(selectedMessage.value?.text.isNullOrEmpty()
                        || (!indefiniteSelected.value && endTime.value < startTime.value)),
                onClick = {
                    selectedMessage.value?.let {
                        // When indefinite is selected, the end picked on screen is ignored and the
                        // end from getIndefiniteCalendar is sent instead. clearDialog is passed on
                        // to the view model rather than called here.
                        viewModel.disableNotifications(
                            startTime = (startTime.value).time,
                            endTime = if (indefiniteSelected.value) getIndefiniteCalendar().time else (endTime.value).time,
                            message = it,
                            clearDialog = clearDialog,
                        )
                    }
                },
            ),
        )
    }
}

/**
 * Shows a titled row of time and date buttons that open picker dialogs; each picked value goes
 * back through setTime. When indefiniteSelected is non-null, an Indefinite radio line is also
 * shown, and the line that matches the flag gets the overlay highlight.
 */
@Composable
fun StartDateRow(
    title: String,
    time: Calendar,
    setTime: (Calendar) -> Unit,
    indefiniteSelected: Boolean?,
    setIndefinite: (Boolean) -> Unit,
) {
    // Both formatters are rebuilt on every recomposition and use the device locale; the time
    // pattern gives text such as 2:05 PM.
    val dateFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    val timeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault())
    val showDatePicker = remember {
        mutableStateOf(false)
    }
    val showTimePicker = remember {
        mutableStateOf(false)
    }
    // Each picker stays open while its flag is true, and its close callback clears the flag.
    if (showTimePicker.value) {
        TimePickerDialog(
            time = time,
            setTime = {setTime(it)},
            closeTimePicker = {showTimePicker.value = false},
        )
    }
    if (showDatePicker.value) {
        DatePickerDialog(
            time = time,
            setTime = {setTime(it)},
            closeDatePicker = {showDatePicker.value = false},
        )
    }

    Column(
        modifier = Modifier.Companion
            .padding(8.dp)
            .fillMaxWidth(),
    ) {
        Text(
            text = title,
            modifier = Modifier.Companion.wrapContentSize(Alignment.Companion.CenterStart),
            maxLines = 1,
        )
        // This line is shown only for rows given a non-null flag. It is highlighted when the flag
        // is true, and a tap anywhere on it selects indefinite.
        indefiniteSelected?.let {
            Row(
                modifier = Modifier.Companion
                    .then(
                        if (it)
                            Modifier.Companion.overlayModifier(MaterialTheme.colors.primaryVariant)
                        else
                            Modifier.Companion,
                    )
                    .clickable { setIndefinite(true) }
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                RadioButton(
                    selected = it,
                    onClick = null,
                    colors = msmRadioButtonColors(),
                )
                Text(
                    text = "Indefinite",
                    modifier = Modifier.Companion.weight(1f),
                    textAlign = TextAlign.Companion.End,
                )
            }
        }
        // This time line is the not-indefinite choice: it is highlighted when the flag is false,
        // and tapping it outside the buttons calls setIndefinite(false). With a null flag there is
        // no highlight, and the call reaches the start row's no-op lambda.
        Row(
            modifier = Modifier.Companion
                .then(
                    indefiniteSelected?.let {
                        if (!it)
                            Modifier.Companion.overlayModifier(MaterialTheme.colors.primaryVariant)
                        else
                            Modifier.Companion
                    } ?: Modifier.Companion,
                )
                .fillMaxWidth()
                .wrapContentSize(Alignment.Companion.CenterEnd)
                .clickable { setIndefinite(false) }
                .padding(8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Companion.CenterVertically,
        ) {
            // The radio mirrors the negated flag, so exactly one of the two lines shows as
            // selected.
            indefiniteSelected?.let {
                RadioButton(
                    selected = !it,
                    onClick = null,
                    colors = msmRadioButtonColors(),
                )
            }
            Row (
                modifier = Modifier.Companion.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Companion.Top,
            ) {
                DateRowButton(
                    text = timeFormatter.format(time.time),
                    onClick = { showTimePicker.value = true },
                )
                Spacer(modifier = Modifier.Companion.padding(4.dp))
                DateRowButton(
                    text = dateFormatter.format(time.time),
                    onClick = { showDatePicker.value = true },
                )
            }
        }
    }
}

/**
 * A rounded light-gray text label that acts as a tappable button; long text wraps to at most two
 * lines.
 */
@Composable
fun DateRowButton(
    text: String,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        modifier = Modifier.Companion
            .background(
                Color.LightGray,
                RoundedCornerShape(8.dp),
            )
            .padding(4.dp)
            .clickable {
                onClick()
            },
        color = Color.Black,
        maxLines = 2,
    )
}

/**
 * The Checkbox has a null onCheckedChange, so every toggle goes through the row's click handler.
 * BoxOverlay is drawn over the row while it is checked.
 */
@Composable
fun MessageRow(
    onClick: () -> Unit,
    checked: Boolean,
    content: @Composable () -> Unit,
    ) {
    Box(
        contentAlignment = Alignment.Companion.TopStart,
    ) {
        Row(
            modifier = Modifier.Companion
            .fillMaxWidth()
            .clickable {
                onClick()
            }
            .padding(8.dp),
        verticalAlignment = Alignment.Companion.CenterVertically,
    ) {
        Checkbox(
            checked,
            onCheckedChange = null,
            colors = msmCheckboxColors()
        )
        Spacer(modifier = Modifier.Companion.width(8.dp))
            content()
        }
        BoxOverlay(
            enabled = checked
        )
    }
}

/**
 * Builds a USER-type AwayMessage with id 0 from the typed text. The text is kept with
 * rememberSaveable, so it outlives recreation, but the selection itself lives in the parent. The
 * row counts as checked when the shared selection equals that built message.
 */
@Composable
fun CustomMessageRow(
    selectedMessage: AwayMessage?,
    setSelectedMessage: (AwayMessage?) -> Unit,
) {
    val messageState = rememberSaveable { mutableStateOf("") }
    // Reading awayMessage inside onValueChange after messageState changes gives a message with the
    // new text, so typing selects the edited custom message.
    val awayMessage = derivedStateOf { AwayMessage(0, messageState.value, AwayMessageTypes.USER) }
    // A tap clears the selection if this custom message is selected; otherwise it selects this
    // message.
    MessageRow(
        onClick = {
            if (selectedMessage == awayMessage.value)
                setSelectedMessage(null)
            else
                setSelectedMessage(awayMessage.value)
        },
        checked = selectedMessage == awayMessage.value,
        content = {
            OutlinedTextField(
                value = messageState.value,
                onValueChange = { text ->
                    messageState.value = text
                    if (text == selectedMessage?.text)
                        setSelectedMessage(null)
                    else
                        setSelectedMessage(awayMessage.value)
                },
                modifier = Modifier.Companion.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                )
            )
        }
    )
}

/**
 * One preset message row: a tap selects it, and a second tap on the selected row clears the shared
 * selection.
 */
@Composable
fun AwayMessageRow(
    selectedMessage: AwayMessage?,
    setSelectedMessage: (AwayMessage?) -> Unit,
    message: AwayMessage,
) {
    MessageRow(
        onClick = {
            if (selectedMessage == message)
                setSelectedMessage(null)
            else
                setSelectedMessage(message)
        },
        checked = selectedMessage == message,
        content = {
            Text(text = message.text)
        },
    )
}
