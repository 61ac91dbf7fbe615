/*
 * Provides two loading indicators: a full-size overlay with a centred spinner on a
 * half-transparent black surface, and a modal dialog that pairs a spinner with a loading message.
 * The dialog wrapper that takes a flag uses remembered state and a one-time effect to choose
 * whether the dialog appears in the first composition or only after that effect runs.
 */
package com.tallera.common.composables

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog

@Composable
fun Loading(modifier: Modifier = Modifier) {
    // The black surface at 0.5 alpha dims the content beneath it, and the caller's modifier is
    // applied to the full-size column that centres the spinner.
    Surface(
        color = Color.Black.copy(alpha = 0.5f),
    ) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
        }
    }
}

@Composable
fun LoadingMsmDialog(delay: Boolean) {
    // When delay is true this starts false, so the first composition draws nothing; remember keeps
    // the flag so recomposition does not reset it.
    var show by remember { mutableStateOf(!delay) }

    // With a delay the dialog is only shown once the delay has run; without one it shows at once.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once each time this enters composition, so show is only
        // ever turned on and never back off.
        if (delay) {
            kotlinx.coroutines.delay(0L)
            show = true
        }
    }

    if (show) {
        LoadingMsmDialog()
    }
}

@Composable
fun LoadingMsmDialog() {
    // The empty dismiss handler keeps the dialog open on back presses and outside taps, so it
    // closes only when the caller stops composing it.
    Dialog(
        onDismissRequest = {},
    ) {
        Material3Theme(
            isDark = isSystemInDarkTheme(),
            enableDynamicColors = true,
        ) {
            androidx.compose.material3.Surface(
                modifier = Modifier
                    .padding(vertical = LocalSpacing.current.spaceMedium),
                shape = AlertDialogDefaults.shape,
                tonalElevation = AlertDialogDefaults.TonalElevation,
            ) {
                Row(
                    modifier = Modifier.padding(LocalSpacing.current.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator()
                    Spacer(Modifier.width(LocalSpacing.current.spaceMedium))
                    Text(
                        text = "Loading messages. Please wait...",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
