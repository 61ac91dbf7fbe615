/*
 * Shows a dialog of color swatches, one for each Themes entry, so the user can preview a theme and
 * then save or cancel the choice. Tapping a swatch writes its ordinal both to local state, which
 * moves the check mark, and to themeFlow, so anything collecting the flow receives the new theme
 * at once. The theme held when the dialog first composes is kept aside, and Cancel writes it back
 * to themeFlow before navigating back. Save passes the chosen ordinal and navigateBack to
 * updateTheme, which decides when to leave.
 */
package com.tallera.secure70.screens.settings.dialogs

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

import com.tallera.common.R
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.models.DialogButton
import com.tallera.common.theme.Themes
import com.tallera.secure70.screens.settings.SettingsDialogBase
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ThemeDialog(themeFlow: MutableStateFlow<Int>, navigateBack: () -> Unit, updateTheme: (theme: Int, navigateBack: () -> Unit) -> Unit) {
    // Read only on first composition, so later swatch clicks that write to themeFlow do not change
    // it; this is the value Cancel restores.
    val originalTheme = remember {
        themeFlow.value
    }
    // Ordinal of the highlighted swatch; it starts equal to originalTheme so the active theme is
    // checked when the dialog opens.
    val current = remember {
        mutableStateOf(originalTheme)
    }
    // No save action is given here; saving is handled by the button row at the bottom of the
    // content instead.
    SettingsDialogBase(title = stringResource(id = R.string.theme_color), saveButtonAction = null) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top ,
            horizontalAlignment = Alignment.Start
        ) {
            FlowRow(Modifier.fillMaxWidth(), mainAxisAlignment = MainAxisAlignment.Center) {
                // Themes are stored by ordinal, so the saved Int depends on the enum's declaration
                // order; reordering Themes changes which theme a stored value refers to.
                Themes.values().forEach { theme ->
                    val themeInteractionSource = remember { MutableInteractionSource() }
                        // The unbounded ripple of radius 40dp spreads past the 64dp circle plus
                        // padding, so the tap feedback reads as a halo around the swatch.
                        Row(
                            modifier = Modifier
                                .clickable(
                                    interactionSource = themeInteractionSource,
                                    indication = ripple(
                                    bounded = false,
                                    radius = 40.dp
                                ),
                                    onClick = {
                                    current.value = theme.ordinal
                                    themeFlow.value = theme.ordinal
                                }
                                )
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(64.dp)
                                    .background(theme.primary, CircleShape),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // For example, if current.value is 2, only the third Themes entry
                                // draws the check, tinted with its onPrimary color to contrast
                                // with the primary fill.
                                if (theme.ordinal == current.value) {
                                    Icon(
                                        imageVector = Icons.Default.Check,
                                        contentDescription = "Selected theme",
                                        modifier = Modifier.fillMaxSize(),
                                        tint = theme.onPrimary
                                    )
                                }
                                // Declared after the icon so it is drawn on top: a 28dp dot of the
                                // secondary color pinned to the bottom-right of the 64dp primary
                                // circle.
                                Box(modifier = Modifier
                                    .background(theme.secondary, CircleShape)
                                    .size(28.dp)
                                    .align(Alignment.BottomEnd))
                            }
                        }
                }
            }
            // Save needs no extra write to themeFlow, because every swatch click has already set
            // it to the same value as current.
            AlertDialogButtonRow(
                negativeButton = DialogButton(text = "Cancel",
                    onClick = {
                        themeFlow.value = originalTheme
                        navigateBack() }),
                positiveButton = DialogButton(text = "Save",
                    onClick = { updateTheme(current.value, navigateBack) }) )
        }
    }
}
