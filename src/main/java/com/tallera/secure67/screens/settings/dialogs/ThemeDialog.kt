/*
 * Shows a theme picker dialog with one circular swatch per Themes entry, identifying each theme by
 * its enum ordinal. Tapping a swatch writes that ordinal both to local selection state and
 * straight into themeFlow, so the chosen theme is previewed live while the dialog is open. Cancel
 * puts back the value themeFlow held when the dialog was first composed and then navigates back.
 * Save hands the selected ordinal to updateTheme along with navigateBack as its completion
 * callback.
 */
package com.tallera.secure67.screens.settings.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.models.DialogButton
import com.tallera.common.theme.Themes
import com.tallera.secure67.R
import com.tallera.secure67.screens.settings.SettingsDialogBase
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ThemeDialog(
    themeFlow: MutableStateFlow<Int>,
    navigateBack: () -> Unit,
    updateTheme: (Int, () -> Unit) -> Unit
) {
    // Read once on first composition, so later preview writes to themeFlow don't shift the value
    // Cancel restores.
    val initialTheme = remember { themeFlow.value }
    // Separate from themeFlow so the check mark follows local taps. It is not updated if themeFlow
    // changes from elsewhere.
    val checked = remember { mutableStateOf(initialTheme) }

    SettingsDialogBase(stringResource(R.string.theme_color), null) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FlowRow(
                Modifier.fillMaxWidth(),
                mainAxisAlignment = MainAxisAlignment.Center,
            ) {
                // The Int in themeFlow is treated as an enum ordinal, so the stored value and the
                // order of Themes entries must agree.
                Themes.values().forEach {
                    // Each swatch gets its own interaction source, keyed by its position in this
                    // loop, so ripples stay per swatch.
                    val interactionSource = remember { MutableInteractionSource() }

                    // The unbounded 40 dp ripple extends beyond the 64 dp circle instead of being
                    // clipped to the row.
                    Row(
                        modifier = Modifier
                            .clickable(
                                interactionSource = interactionSource,
                                indication = ripple(bounded = false, radius = 40.dp),
                                onClick = {
                                    checked.value = it.ordinal
                                    themeFlow.value = it.ordinal
                                }
                            )
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .background(it.primary, CircleShape)
                        ) {
                            // If the starting value matches no ordinal, no swatch shows a check
                            // until one is tapped.
                            if (it.ordinal == checked.value) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = "Selected theme",
                                    modifier = Modifier.fillMaxSize(),
                                    tint = it.onPrimary,
                                )
                            }

                            // A 28 dp circle in the theme's secondary colour sits over the
                            // bottom-end corner of the primary circle, so each swatch shows both
                            // colours.
                            Box(
                                modifier = Modifier
                                    .background(it.secondary, CircleShape)
                                    .size(28.dp)
                                    .align(Alignment.BottomEnd),
                            )
                        }
                    }
                }
            }

            val cancel = DialogButton(
                text = "Cancel",
                onClick = {
                    // Restore the theme that was active when the dialog opened
                    themeFlow.value = initialTheme

                    navigateBack()
                }
            )

            // Nothing is stored here; the dialog only closes if updateTheme invokes the
            // navigateBack it is given.
            val save: () -> Unit = {
                updateTheme(
                    checked.value,
                    navigateBack
                )
            }

            val restart = DialogButton(
                text = "Save",
                onClick = save
            )

            // Cancel is passed first and Save second.
            AlertDialogButtonRow(
                cancel,
                restart
            )
        }
    }
}
