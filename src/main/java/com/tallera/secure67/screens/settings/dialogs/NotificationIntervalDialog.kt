/*
 * A Compose settings dialog lets the user pick a notification interval as minutes and seconds on
 * two native NumberPicker views, both writing one shared Duration state. Each picker's listener
 * rebuilds that Duration from its own new value plus the other part read back from the current
 * state. On save, an unchanged value just navigates back, under 15 seconds shows an error, over
 * 300 seconds asks for confirmation first, and anything else is passed to updateInterval as whole
 * seconds together with navigateBack.
 */
package com.tallera.secure67.screens.settings.dialogs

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
import com.tallera.common.utils.getMinutesPart
import com.tallera.common.utils.getSecondsPart
import com.tallera.secure67.R
import com.tallera.secure67.screens.settings.SettingsDialogBase
import java.time.Duration
import java.time.temporal.ChronoUnit

@Composable
fun NotificationIntervalDialog(
    originalInterval: Duration,
    navigateBack: () -> Unit,
    updateInterval: (Int, () -> Unit) -> Unit
) {
    // Keeps only the whole seconds of originalInterval; remembered so picker edits survive
    // recomposition.
    val duration = remember { mutableStateOf(Duration.ofSeconds(originalInterval.seconds)) }
    val dialog = remember { MsmDialogState() }

    // Rendered on every composition; the setDialog calls in the save action make it appear.
    dialog.DialogDisplay()

    // Hands navigateBack to updateInterval instead of calling it, so the caller decides when to
    // close after storing the seconds.
    val updateAction = remember(updateInterval, duration, navigateBack) {
        {
            updateInterval(duration.value.seconds.toInt(), navigateBack)
        }
    }

    SettingsDialogBase(title = stringResource(R.string.notification_interval_lowercase).capitalizeFirstLetters(),
        saveButtonAction = {
        if (duration.value == originalInterval) {
            navigateBack.invoke()
        } else if (duration.value.seconds.toInt() < 15) {
            dialog.setDialog(
                "ERROR",
                "Notification interval cannot be less than 15 seconds",
                null,
                rightButton = DialogButton("Ok") {
                    dialog.dismiss()
                }
            )
        } else if (duration.value.seconds.toInt() > 300) {
            dialog.setDialog(
                "Warning",
                "Setting the notification interval over 5 minutes could cause you to miss important messages.",
                leftButton = DialogButton("Cancel") {
                    dialog.dismiss()
                },
                rightButton = DialogButton("Ok") {
                    dialog.dismiss()
                    // The warning is dismissed before saving so it does not stay open when the
                    // update navigates away.
                    updateAction()
                }
            )
        } else {
            updateAction()
        }
        },
        content = {
        //number picker
            val style = if (MaterialTheme.colors.isLight) {
                // The native picker draws its text from this AppCompat overlay, chosen to match
                // the Compose light or dark palette.
                R.style.ThemeOverlay_AppCompat_Light
            } else {
                R.style.ThemeOverlay_AppCompat_Dark
            }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    AndroidView(factory = {
                        NumberPicker(ContextThemeWrapper(it, style)).apply {
                            minValue = 0
                            // With seconds capped at 59, the largest choosable interval is 98:59,
                            // which is 5939 seconds.
                            maxValue = 98
                            setFormatter { value ->
                                "%02d".format(value)
                            }
                            value = originalInterval.getMinutesPart()
                            // Example: state 2:30 with minutes moved to 4 gives 4 minutes plus 30
                            // seconds, which is 270 seconds.
                            setOnValueChangedListener { picker, oldValue, newValue ->
                                duration.value = Duration.of(newValue.toLong(), ChronoUnit.MINUTES).plus(duration.value.getSecondsPart().toLong(), ChronoUnit.SECONDS)
                            }
                            // Stops the picker's inner text field from taking focus, so values
                            // change only by scrolling.
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    })
                    Text(":")
                    AndroidView(factory = {
                        NumberPicker(ContextThemeWrapper(it, style)).apply {
                            minValue = 0
                            maxValue = 59
                            setFormatter { value ->
                                "%02d".format(value)
                            }
                            value = originalInterval.getSecondsPart()
                            // Example: state 4:30 with seconds moved to 5 keeps the 4 minutes and
                            // gives 245 seconds.
                            setOnValueChangedListener { picker, oldValue, newValue ->
                                duration.value = Duration.of(duration.value.getMinutesPart().toLong(), ChronoUnit.MINUTES).plus(newValue.toLong(), ChronoUnit.SECONDS)
                            }
                            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                        }
                    })
                }
        })
}
