/*
 * Shows a settings dialog where the user picks a notification interval as minutes and seconds on
 * two Android NumberPicker views embedded in Compose. Both pickers write into one shared Duration
 * state, and each rebuilds it from its own new value plus the other part read back from that
 * state. On save the selection is checked in order: unchanged, below 15 seconds, above the limit,
 * then passed to updateInterval together with navigateBack.
 */
package com.tallera.secure70.screens.settings.dialogs

import android.widget.NumberPicker
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.tallera.common.R
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.createSeconds
import com.tallera.common.utils.getMinutesPart
import com.tallera.common.utils.getSecondsPart
import com.tallera.secure70.screens.settings.SettingsDialogBase
import java.time.Duration
import java.time.temporal.ChronoUnit

@Composable
fun NotificationIntervalDialog(
    originalInterval: Duration,
    navigateBack: () -> Unit,
    updateInterval: (Int, () -> Unit) -> Unit,
    notificationIntervalLimit: Int
) {
    // The state starts from the whole seconds of originalInterval and is remembered, so picker
    // changes survive recomposition.
    val state = remember { mutableStateOf(Duration.ofSeconds(originalInterval.seconds)) }
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    // The lambda reads state.value only when called, so it sends the latest selection; the keys
    // rebuild it if either callback changes.
    val doUpdateInterval: () -> Unit = remember(updateInterval, state, navigateBack) {
        {
            updateInterval(state.value.seconds.toInt(), navigateBack)
        }
    }

    SettingsDialogBase(
        title = stringResource(R.string.notification_interval_lowercase).capitalizeFirstLetters(),
        saveButtonAction = {
            when {
                // An unchanged selection just closes the dialog without calling updateInterval.
                state.value == originalInterval -> {
                    navigateBack()
                }

                // Example: 0 minutes and 10 seconds gives 10, which opens this error dialog
                // instead of saving.
                state.value.seconds.toInt() < 15 -> {
                    dialogState.setDialog(
                        title = "ERROR",
                        text = "Notification interval cannot be less than 15 seconds",
                        button = DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                }

                // A limit of zero or below turns off this check. Example: with a limit of 300,
                // picking 5:01 gives 301 and is rejected.
                state.value.seconds.toInt() > notificationIntervalLimit && notificationIntervalLimit > 0 -> {
                    dialogState.setDialog(
                        title = "ERROR",
                        text = "Setting the notification interval over ${
                            createSeconds(
                                notificationIntervalLimit
                            )
                        } is not allowed.",
                        button = DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                }

                else -> {
                    doUpdateInterval()
                }

            }
        }
    ) {
        // NumberPicker is a View and does not follow the Compose theme, so a matching AppCompat
        // overlay is chosen from the Material light flag.
        val theme = if (MaterialTheme.colors.isLight) {
            R.style.ThemeOverlay_AppCompat_Light
        } else {
            R.style.ThemeOverlay_AppCompat_Dark
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The factory runs when the view is first created, so later changes come only through
            // the listener.
            AndroidView(
                factory = { context ->
                    NumberPicker(ContextThemeWrapper(context, theme)).apply {
                        minValue = 0
                        maxValue = 98
                        setFormatter { value ->
                            String.format("%02d", value)
                        }
                        // The picker starts from the value getMinutesPart gives for
                        // originalInterval, not from the state.
                        value = originalInterval.getMinutesPart()
                        // Example: with 30 seconds held, choosing 2 here stores 2 minutes plus 30
                        // seconds, which is 150 seconds.
                        setOnValueChangedListener { _, _, newVal ->
                            state.value =
                                Duration.of(newVal.toLong(), ChronoUnit.MINUTES).plus(
                                    state.value.getSecondsPart().toLong(),
                                    ChronoUnit.SECONDS
                                )
                        }
                        // Blocking descendant focus keeps the picker's inner text field from
                        // taking focus, so values change by scrolling rather than typing.
                        descendantFocusability =
                            android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            )
            Text(text = ":")
            AndroidView(
                factory = { context ->
                    NumberPicker(ContextThemeWrapper(context, theme)).apply {
                        minValue = 0
                        maxValue = 59
                        setFormatter { value ->
                            String.format("%02d", value)
                        }
                        value = originalInterval.getSecondsPart()
                        // Keeps the minutes already held in the state and replaces only the
                        // seconds with the new value.
                        setOnValueChangedListener { _, _, newVal ->
                            state.value =
                                Duration.of(state.value.getMinutesPart().toLong(), ChronoUnit.MINUTES)
                                    .plus(newVal.toLong(), ChronoUnit.SECONDS)
                        }
                        descendantFocusability =
                            android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            )
        }

    }
}
