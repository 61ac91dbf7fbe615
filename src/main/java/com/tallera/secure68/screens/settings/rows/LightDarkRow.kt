/*
 * Shows the settings row for choosing between light and dark backgrounds. LightDarkRow picks one
 * of two layouts each time it composes: a tappable switch row, or a button that opens a dropdown
 * of every ThemeOptions value. Both layouts read the current choice from loginResult's themeLight
 * and hand the new choice to updateLightDark. They never write the state themselves, so what they
 * display changes only after the caller updates loginResult.
 */
package com.tallera.secure68.screens.settings.rows

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties

import com.tallera.common.composables.msmSwitchColors
import com.tallera.common.composables.systemThemeAvailable
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure68.R
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.screens.settings.SettingsStartOfColumn

@Composable
fun LightDarkRow(
    loginResult: State<LoginResult>,
    updateLightDark: (ThemeOptions) -> Unit
) {
    // systemThemeAvailable() is checked on every recomposition, so the layout can switch between
    // the two versions if its result changes.
    if (systemThemeAvailable())
        LightDarkRowSystem(loginResult, updateLightDark)
    else
        LightDarkRowMsm(loginResult, updateLightDark)
}

@Composable
fun LightDarkRowMsm(
    loginResult: State<LoginResult>,
    updateLightDark: (ThemeOptions) -> Unit
) {
    val backgroundStr = stringResource(R.string.background_color)

    // The whole row is the tap target. The Switch below has onCheckedChange = null, so taps on the
    // switch fall through to this handler.
    Row(
        modifier = Modifier
            .clickable {
                // Toggle between the first two theme options
                val toSend =
                    ThemeOptions.values()[if (loginResult.value.data.value.themeLight == 0) 1 else 0]
                updateLightDark(toSend)
            }
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsStartOfColumn(
            Icons.Default.Lightbulb,
            backgroundStr,
            true,
            stringResource(R.string.background_color_description)
        )
        // The switch is on only when themeLight is exactly 1, and it flips only once the caller
        // has applied the update.
        Switch(
            checked = loginResult.value.data.value.themeLight == 1,
            onCheckedChange = null,
            colors = msmSwitchColors()
        )
        Spacer(modifier = Modifier.width(8.dp))
    }
}

@Composable
fun LightDarkRowSystem(loginResult: State<LoginResult>, updateLightDark: (ThemeOptions) -> Unit) {
    val backgroundStr = stringResource(R.string.background_color)
    // The expanded flag is local UI state. It survives recomposition but resets when the row
    // leaves the composition.
    var themeExpanded by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingsStartOfColumn(
            Icons.Default.Lightbulb,
            backgroundStr,
            true,
            stringResource(R.string.background_color_description)
        )
        // The Box gives the DropdownMenu the button's position as its anchor.
        Box {
            Button(onClick = {
                themeExpanded = !themeExpanded
            }) {
                // When the config uses the system theme, the label reads System. Otherwise
                // themeLight is used as an enum index, so it must lie between 0 and values().size
                // - 1.
                Text(
                    text = if (DataAccess.Config().usesSystemTheme)
                        ThemeOptions.System.name
                    else
                        ThemeOptions.values()[loginResult.value.data.value.themeLight].name
                )
                Icon(
                    if (themeExpanded) Icons.Default.ArrowDropDown else Icons.Default.ArrowDropUp,
                    "Toggle dropdown"
                )
            }

            DropdownMenu(
                expanded = themeExpanded,
                onDismissRequest = { themeExpanded = false },
                properties = PopupProperties(focusable = true)
            ) {
                // Each enum constant gets one item, listed in declaration order. Choosing an item
                // closes the menu and then reports that constant.
                ThemeOptions.values().forEach { themeOptions ->
                    DropdownMenuItem(
                        onClick = {
                            themeExpanded = false
                            updateLightDark(themeOptions)
                        }
                    ) {
                        Text(text = themeOptions.name)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
    }
}
