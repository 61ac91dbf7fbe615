/*
 * Shows a dialog with three native NumberPicker wheels for month, day and year, hosted in Compose
 * through AndroidView. Each wheel's listener writes into remembered Compose state, and a change of
 * month or year recomposes the day wheel so its upper bound follows that month's length. Nothing
 * reaches the caller until Done, which writes the chosen date into the given Calendar, hands it to
 * setTime and then calls closeDatePicker, while Cancel and dismissal only close.
 */
package com.tallera.common.composables

import android.widget.NumberPicker
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.R
import com.tallera.common.models.DialogButton
import java.text.DateFormatSymbols
import java.time.YearMonth
import java.util.Calendar

@Composable
fun DatePickerDialog(
    time: Calendar,
    setTime: (Calendar) -> Unit,
    closeDatePicker: () -> Unit,
) {
    // Wrapping the native pickers in an AppCompat light or dark overlay makes their text match the
    // current Compose theme.
    val style =
        if (MaterialTheme.colors.isLight) {
            R.style.ThemeOverlay_AppCompat_Light
        } else {
            R.style.ThemeOverlay_AppCompat_Dark
        }
    // Edits live in these remembered states, seeded from time, and month stays zero-based as in
    // Calendar.
    var month by remember { mutableStateOf(time[Calendar.MONTH]) }
    var year by remember { mutableStateOf(time[Calendar.YEAR]) }
    var date by remember { mutableStateOf(time[Calendar.DATE]) }
    MsmGenericDialog(onDismissRequest = closeDatePicker) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AndroidView(
                    factory = { context ->
                        NumberPicker(ContextThemeWrapper(context, style)).apply {
                            // Values 0 to 11 line up with Calendar.MONTH, and shortMonths supplies
                            // a label for each index.
                            minValue = 0
                            maxValue = 11
                            displayedValues = DateFormatSymbols.getInstance().shortMonths
                            value = month
                            setOnValueChangedListener { _, _, newVal ->
                                month = newVal
                            }
                            // Blocking descendant focus keeps the picker's inner text field from
                            // taking focus, so values change by scrolling.
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    },
                )
                Spacer(Modifier.padding(8.dp))
                // Only this wheel has an update block, so each recomposition after a month or year
                // change resets its maxValue; switching to April caps it at 30.
                AndroidView(
                    factory = { context ->
                        NumberPicker(ContextThemeWrapper(context, style)).apply {
                            minValue = 1
                            // YearMonth counts months from 1, hence month + 1; month 1 (February)
                            // in 2024 gives 29.
                            maxValue = YearMonth.of(year, month + 1).lengthOfMonth()
                            value = date
                            setOnValueChangedListener { _, _, newVal ->
                                date = newVal
                            }
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    },
                    update = {
                        it.maxValue = YearMonth.of(year, month + 1).lengthOfMonth()
                    },
                )
                Spacer(Modifier.padding(8.dp))
                AndroidView(
                    factory = { context ->
                        NumberPicker(ContextThemeWrapper(context, style)).apply {
                            // Years run from the current year to the next one, read from the
                            // device clock when the view is created.
                            minValue = Calendar.getInstance()[Calendar.YEAR]
                            maxValue = Calendar.getInstance()[Calendar.YEAR] + 1
                            value = year
                            setOnValueChangedListener { _, _, newVal ->
                                year = newVal
                            }
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    },
                )
            }
            // Cancel leaves time untouched, and the picked values are dropped with the dialog.
            AlertDialogButtonRow(
                DialogButton("Cancel") {
                    closeDatePicker()
                },
                DialogButton("Done") {
                    // Keep the day within the chosen month, as the day picker shows it
                    time.set(year, month, minOf(date, YearMonth.of(year, month + 1).lengthOfMonth()))
                    // Calendar.set changes only year, month and day, so the time of day is kept;
                    // the same instance, changed in place, is passed back.
                    setTime(time)
                    closeDatePicker()
                },
            )
        }
    }
}
