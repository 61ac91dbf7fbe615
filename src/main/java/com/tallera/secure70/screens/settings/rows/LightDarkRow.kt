/*
 * Renders the settings row that picks the app's light, dark or other theme. LightDarkRow calls
 * systemThemeAvailable() and hands the same login state and callback to one of two variants. Both
 * variants read themeLight from loginResult and report the chosen ThemeOptions through
 * updateLightDark. Neither writes the theme itself, so what is shown changes only after the caller
 * updates loginResult.
 */
package com.tallera.secure70.screens.settings.rows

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

import com.tallera.common.R
import com.tallera.common.composables.msmSwitchColors
import com.tallera.common.composables.systemThemeAvailable
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.screens.settings.SettingsStartOfColumn

@Composable
fun LightDarkRow(loginResult: State<LoginResult>, updateLightDark: (ThemeOptions) -> Unit) {
    // If a system theme is available, a dropdown offers every ThemeOptions entry; otherwise a
    // two-state toggle is used.
    if (systemThemeAvailable()) {
        LightDarkRowSystem(loginResult = loginResult, updateLightDark = updateLightDark)
    } else {
        LightDarkRowMsm(loginResult = loginResult, updateLightDark = updateLightDark)
    }
}

/**
 * Tapping anywhere in the row flips between ThemeOptions.values()[0] and [1]. themeLight 0 sends
 * values()[1], and any other value, including 1, sends values()[0]. The switch shows as on only
 * when themeLight is exactly 1.
 */
@Composable
fun LightDarkRowMsm(loginResult: State<LoginResult>, updateLightDark: (ThemeOptions) -> Unit) {
    val displayText = stringResource(R.string.background_color)
    Row(
        modifier =
            Modifier
                .clickable(onClick = {
                    val nextValue = if (loginResult.value.value.themeLight == 0) 1 else 0
                    updateLightDark(ThemeOptions.values()[nextValue])
                })
                .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Image and start of column
        SettingsStartOfColumn(icon = Icons.Default.Lightbulb, title = displayText, enabled = true, description = stringResource(R.string.background_color_description))

        // Light/Dark switch
        // We set onCheckedChange to null since the row is clickable
        Switch(
            checked = loginResult.value.value.themeLight == 1,
            onCheckedChange = null,
            colors = msmSwitchColors(),
        )
        // Keeps a fixed gap between the switch and the row's end edge.
        Spacer(modifier = Modifier.width(8.dp))
    }
}

/**
 * themeExpanded is remembered local state that holds only whether the menu is open. The selected
 * theme still comes from loginResult and the config.
 */
@Composable
fun LightDarkRowSystem(loginResult: State<LoginResult>, updateLightDark: (ThemeOptions) -> Unit) {
    val displayText = stringResource(R.string.background_color)
    var themeExpanded by remember { mutableStateOf(false) }
    Row(
        modifier =
            Modifier
                .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Image, text
        SettingsStartOfColumn(icon = Icons.Default.Lightbulb, title = displayText, enabled = true, description = stringResource(R.string.background_color_description))

        // Dropdown
        Box(contentAlignment = Alignment.TopStart) {
            Button(onClick = { themeExpanded = !themeExpanded }) {
                // DataAccess.Config().usesSystemTheme is checked first, so the label reads System
                // whatever themeLight holds. Only when it is false is themeLight used as an index,
                // for example themeLight 1 shows values()[1].name.
                Text(
                    text =
                        when (DataAccess.Config().usesSystemTheme) {
                            true -> {
                                ThemeOptions.System.name
                            }
                            false -> ThemeOptions.values()[loginResult.value.value.themeLight].name
                        },
                )
                // The arrow follows themeExpanded: ArrowDropDown while the menu is open,
                // ArrowDropUp while it is closed.
                Icon(
                    imageVector = if (themeExpanded) Icons.Default.ArrowDropDown else Icons.Default.ArrowDropUp,
                    contentDescription = "Toggle dropdown",
                )
            }

            // Sharing the TopStart Box with the button anchors the popup to it. Tapping outside
            // the menu or pressing back dismisses it by clearing themeExpanded.
            DropdownMenu(
                expanded = themeExpanded,
                onDismissRequest = { themeExpanded = false },
                properties = PopupProperties(focusable = true),
            ) {
                // Adds one item per ThemeOptions entry, in declaration order. A click closes the
                // menu before the option goes to updateLightDark.
                for (option in ThemeOptions.values()) {
                    DropdownMenuItem(
                        onClick = {
                            themeExpanded = false
                            updateLightDark(option)
                        },
                    ) {
                        // Shows the raw enum name rather than a string resource.
                        Text(text = option.name)
                    }
                }
            }
        }

        // Same trailing gap as the toggle variant, so both rows line up.
        Spacer(modifier = Modifier.width(8.dp))
    }
}
