/*
 * Shows a time picker in a dialog, built from three platform NumberPicker views for hour (1–12),
 * minute (0–59) and AM/PM, wrapped in Compose with AndroidView. Each picker's listener writes into
 * remembered state. Done copies that state into the passed Calendar, which is changed in place,
 * then calls setTime and closeTimePicker. Cancel and dismiss only close the dialog and leave the
 * Calendar untouched.
 */
package com.tallera.common.composables

import android.content.Context
import android.widget.NumberPicker
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.R
import com.tallera.common.models.DialogButton
import java.util.Calendar

@Composable
fun TimePickerDialog(time: Calendar, setTime: (Calendar) -> Unit, closeTimePicker: () -> Unit) {
    // The overlay follows the Compose light or dark palette, so the platform pickers, themed
    // through ContextThemeWrapper, match the dialog.
    val delegate = if (MaterialTheme.colors.isLight) {
        R.style.ThemeOverlay_AppCompat_Light
    } else {
        R.style.ThemeOverlay_AppCompat_Dark
    }
    // Calendar.HOUR reports 12 o'clock as 0; the picker shows it as 12
    val hour = remember { mutableStateOf(time.get(Calendar.HOUR).let { if (it == 0) 12 else it }) }
    // These values are read from time only on first composition. Because they are remembered, a
    // different time passed on a later recomposition does not reset them.
    val minute = remember { mutableStateOf(time.get(Calendar.MINUTE)) }
    // AM_PM is 0 for AM and 1 for PM, which matches the picker's index range of 0..1.
    val amPm = remember { mutableStateOf(time.get(Calendar.AM_PM)) }
    MsmGenericDialog(
        onDismissRequest = closeTimePicker) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // AndroidView calls the factory once, when it creates the view, so hour.value only
                // seeds the picker. After that, data flows one way, from the listener into state.
                val hourFactory: (Context) -> NumberPicker = remember(delegate, hour) {
                    { context: Context ->
                        NumberPicker(ContextThemeWrapper(context, delegate)).apply {
                            minValue = 1
                            maxValue = 12
                            value = hour.value
                            setOnValueChangedListener { _, _, newValue ->
                                hour.value = newValue
                            }
                            // Blocking descendant focus keeps the picker's inner text field from
                            // taking focus, so the value is changed by scrolling rather than
                            // typing.
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    }
                }
                AndroidView(factory = hourFactory)
                Text(text = ":")
                val minuteFactory: (Context) -> NumberPicker = remember(delegate, minute) {
                    { context: Context ->
                        NumberPicker(ContextThemeWrapper(context, delegate)).apply {
                            minValue = 0
                            maxValue = 59
                            // The formatter pads single digits, so 5 is shown as "05".
                            setFormatter {
                                String.format("%02d", it)
                            }
                            value = minute.value
                            setOnValueChangedListener { _, _, newValue ->
                                minute.value = newValue
                            }
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    }
                }
                AndroidView(factory = minuteFactory)
                Text(text = ":")
                val amPmFactory: (Context) -> NumberPicker = remember(delegate, amPm) {
                    { context: Context ->
                        NumberPicker(ContextThemeWrapper(context, delegate)).apply {
                            minValue = 0
                            maxValue = 1
                            // The two labels line up with indices 0 and 1, which are the Calendar
                            // AM and PM values stored in amPm.
                            displayedValues = arrayOf("AM", "PM")
                            value = amPm.value
                            setOnValueChangedListener { _, _, newValue ->
                                amPm.value = newValue
                            }
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    }
                }
                AndroidView(factory = amPmFactory)
            }
            // Done maps picker hour 12 back to Calendar.HOUR 0. For example, 12:30 AM gives HOUR 0
            // and AM_PM 0, which is 00:30. The same Calendar instance is then passed to setTime.
            AlertDialogButtonRow(
                negativeButton = DialogButton(
                    text = "Cancel",
                    onClick = closeTimePicker
                ),
                positiveButton = DialogButton(
                    text = "Done",
                    onClick = {
                        time.set(Calendar.HOUR, if (hour.value == 12) 0 else hour.value)
                        time.set(Calendar.MINUTE, minute.value)
                        time.set(Calendar.AM_PM, amPm.value)
                        setTime(time)
                        closeTimePicker()
                    }
                )
            )
        }
    }
}
