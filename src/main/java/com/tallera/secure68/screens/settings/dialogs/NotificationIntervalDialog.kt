/*
 * Shows a minutes:seconds picker dialog for the notification interval and checks the choice before
 * saving it. Two NumberPicker views write into one shared Duration state. Each rebuilds that state
 * from its own new value plus the other part already held. On confirm, the state is compared with
 * the original, rejected below 15 seconds, warned about above 300 seconds, and otherwise passed as
 * whole seconds to updateInterval together with navigateBack. An MsmDialogState, drawn through
 * DialogDisplay, hosts the error and warning popups.
 */
package com.tallera.secure68.screens.settings.dialogs

import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.secure68.R
import com.tallera.secure68.screens.settings.SettingsDialogBase
import java.time.Duration
import java.time.temporal.ChronoUnit

@Composable
fun NotificationIntervalDialog(
    originalInterval: Duration,
    navigateBack: () -> Unit,
    updateInterval: (Int, () -> Unit) -> Unit
) {
    // The state starts equal to the original interval, so confirming without touching either
    // picker takes the unchanged branch.
    val intervalState = remember {
        // Duration is immutable so we have to make a copy to modify just the minutes and seconds of the new one
        mutableStateOf(Duration.ofSeconds(originalInterval.seconds))
    }

    // Remembered so the same popup state survives recomposition after the confirm callback sets a
    // dialog.
    val dialog = remember {
        MsmDialogState()
    }

    dialog.DialogDisplay()

    // The lambda reads intervalState.value only when invoked, so the warning's Ok saves whatever
    // the pickers hold at that moment.
    val doUpdateInterval = remember(updateInterval, intervalState, navigateBack) {
        { updateInterval(intervalState.value.seconds.toInt(), navigateBack) }
    }
    SettingsDialogBase(
        stringResource(R.string.notification_interval_lowercase).capitalizeFirstLetters(),
        {
            // if unchanged, don't save
            if (intervalState.value == originalInterval) {
                // Duration equality compares seconds and nanos, and nanos stay zero here, so
                // picking 01:30 against an original of 90 seconds counts as unchanged.
                navigateBack()
            } else if (intervalState.value.seconds.toInt() < 15) {
                // For example, 00:10 gives 10 seconds and is blocked, while exactly 15 passes on.
                dialog.setDialog("ERROR", "Notification interval cannot be less than 15 seconds", null, DialogButton("Ok", onClick = { dialog.dismiss() }))
            } else if (intervalState.value.seconds.toInt() > 300) {
                // For example, 05:01 gives 301 seconds and needs Ok first, while exactly 05:00
                // saves directly.
                dialog.setDialog("Warning",
                    "Setting the notification interval over 5 minutes could cause you to miss important messages.",
                    DialogButton("Cancel") {
                        dialog.dismiss()
                    },
                    DialogButton("Ok") {
                        dialog.dismiss()
                        doUpdateInterval()
                    })
            } else {
                doUpdateInterval()
            }
        },
        content = {
            val style = if (MaterialTheme.colors.isLight) {
                R.style.ThemeOverlay_AppCompat_Light
            } else {
                R.style.ThemeOverlay_AppCompat_Dark
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AndroidView(
                    factory = { context ->
                        val cth = ContextThemeWrapper(context, style)
                        NumberPicker(cth).apply {
                            minValue = 0
                            // The largest pick is 98:59, which is 5939 seconds and fits easily in
                            // the Int sent to updateInterval.
                            maxValue = 98
                            setFormatter { "%02d".format(it) }
                            value = originalInterval.minutesPart
                            // For example, with state 02:30, choosing 4 minutes keeps the 30 held
                            // seconds and gives 270 seconds.
                            setOnValueChangedListener { _, _, newVal ->
                                intervalState.value = Duration.of(newVal.toLong(), ChronoUnit.MINUTES)
                                    .plus(intervalState.value.secondsPart.toLong(), ChronoUnit.SECONDS)
                            }
                            // Blocks focus on the picker's inner text field, so the value changes
                            // only by scrolling, not by typing.
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        }
                    }
                )

                Text(":")

                AndroidView(
                    factory = { context ->
                        val cth = ContextThemeWrapper(context, style)
                        NumberPicker(cth).apply {
                            minValue = 0
                            maxValue = 59
                            setFormatter { "%02d".format(it) }
                            value = originalInterval.secondsPart
                            // For example, with state 04:30, choosing 5 seconds keeps the 4 held
                            // minutes and gives 245 seconds.
                            setOnValueChangedListener { _, _, newVal ->
                                intervalState.value = Duration.of(intervalState.value.minutesPart.toLong(), ChronoUnit.MINUTES)
                                    .plus(newVal.toLong(), ChronoUnit.SECONDS)
                            }
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        }
                    }
                )
            }
        }
    )
}

// Whole minutes and the seconds left over, e.g. 330 s gives 5 and 30.
private val Duration.minutesPart: Int get() = toMinutes().toInt()
/**
 * Built from whole seconds only, so any nanosecond part of the Duration is dropped.
 */
private val Duration.secondsPart: Int get() = (seconds % 60).toInt()
