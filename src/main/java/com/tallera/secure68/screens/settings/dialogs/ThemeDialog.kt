/*
 * Shows theme swatches that preview a tapped theme live, then either save it or restore the
 * starting theme. A tap writes the theme's ordinal to local checked state, which draws the check
 * mark, and also to themeFlow, so anything observing it can recolor at once. Cancel writes back
 * the theme captured on first composition and navigates back. Save passes the checked ordinal and
 * navigateBack to updateTheme, which decides when to leave. Themes are identified by enum ordinal
 * throughout, so the Int in themeFlow must follow Themes.values() order.
 */
package com.tallera.secure68.screens.settings.dialogs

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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.models.DialogButton
import com.tallera.common.theme.Themes
import com.tallera.secure68.R
import com.tallera.secure68.screens.settings.SettingsDialogBase
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ThemeDialog(
    themeFlow: MutableStateFlow<Int>,
    navigateBack: () -> Unit,
    updateTheme: (Int, () -> Unit) -> Unit
) {
    // Captured once, so the live-preview writes to themeFlow don't change what Cancel restores.
    val originalTheme = remember { themeFlow.value }
    // Starts at the current theme, so that swatch is checked when the dialog opens.
    val checkedColor = remember { mutableStateOf(originalTheme) }

    SettingsDialogBase(
        stringResource(id = R.string.theme_color),
        saveButtonAction = null
    ) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                mainAxisAlignment = MainAxisAlignment.Center
            ) {
                // The ordinal is the stored value: tapping the third entry writes 2. Reordering
                // Themes changes which theme a stored Int selects.
                for (themes in Themes.values()) {
                    // This runs once per entry, in the same order on each composition, so each
                    // swatch keeps its own interaction source.
                    val interactionSource = remember { MutableInteractionSource() }
                    // The unbounded 40dp ripple spreads past the 64dp circle. Padding comes after
                    // clickable, so the padded area is tappable too.
                    val rowModifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = ripple(bounded = false, radius = 40.dp),
                        onClick = {
                            checkedColor.value = themes.ordinal
                            //Live view the changes so the user can see them
                            themeFlow.value = themes.ordinal
                        },
                    )
                        .padding(16.dp)

                    Row(
                        modifier = rowModifier,
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The outer circle shows the primary color and the check icon is tinted
                        // onPrimary. The 28dp secondary dot is drawn after the icon, so it sits on
                        // top at the bottom-end.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .background(themes.primary, shape = CircleShape),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (themes.ordinal == checkedColor.value) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    "Selected theme",
                                    modifier = Modifier.fillMaxSize(),
                                    tint = themes.onPrimary
                                )
                            }

                            //Create the inner accent color
                            Box(modifier = Modifier
                                .background(themes.secondary, CircleShape)
                                .size(28.dp)
                                .align(Alignment.BottomEnd))
                        }
                    }
                }
            }
            // Restoring originalTheme undoes the live preview; without it, themeFlow would keep
            // the last tapped theme after cancelling.
            val button = DialogButton(
                "Cancel",
                onClick = {
                    themeFlow.value = originalTheme
                    navigateBack()
                }
            )

            // The lambda reads checkedColor.value when clicked, not when remembered, so the latest
            // tap is saved even though the lambda is cached.
            val callback: () -> Unit = remember(updateTheme, navigateBack, checkedColor) {
                {
                    updateTheme(
                            checkedColor.value,
                            navigateBack
                    )
                }
            }
            val doneButton = DialogButton("Save", onClick = callback)
            // Cancel is placed first and Save second.
            AlertDialogButtonRow(button, doneButton)
        }
    }
}
