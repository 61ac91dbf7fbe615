/*
 * Settings row for choosing the app's light/dark theme, built as one of two variants depending on
 * whether a system theme is available. Both variants read the current option from lightDarkState
 * through collectAsState, so they recompose when the flow emits. Both report a new choice only
 * through updateLightDark and never write to the flow themselves. The switch variant toggles
 * between two options, while the dropdown variant offers every ThemeOptions value.
 */
package com.tallera.secure67.screens.settings.rows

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
import androidx.compose.runtime.collectAsState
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
import com.tallera.secure67.R
import com.tallera.secure67.screens.settings.SettingsStartOfColumn

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun LightDarkRow(
    lightDarkState: MutableStateFlow<ThemeOptions>,
    updateLightDark: (ThemeOptions) -> Unit
) {
    // Checked on every recomposition, so the variant shown follows the current result of
    // systemThemeAvailable().
    if (systemThemeAvailable()) {
        LightDarkRowSystem(lightDarkState, updateLightDark)
    } else {
        LightDarkRowMsm(lightDarkState, updateLightDark)
    }
}


@Composable
fun LightDarkRowMsm(
    lightDarkState: MutableStateFlow<ThemeOptions>,
    updateLightDark: (ThemeOptions) -> Unit
) {
    val backgroundColorString = stringResource(R.string.background_color)
    // The account is read once and kept by remember, so later changes to its isLight are not seen
    // by the click handler while this row stays in composition.
    val currentAccount = remember {
        DataAccess.Config()
            .currentAccount
    }
    val currentTheme = lightDarkState.collectAsState()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .clickable {
                // The target comes from the stored account, not from currentTheme, which drives
                // the switch. If isLight is 0, index 1 is chosen; any other value, or a null
                // account, chooses index 0. The result depends on the declaration order of
                // ThemeOptions.
                val index = if (currentAccount != null && currentAccount.isLight == 0) 1 else 0
                updateLightDark(ThemeOptions.values()[index])
            }
            .fillMaxWidth()
    ) {
        SettingsStartOfColumn(
            Icons.Default.Lightbulb,
            backgroundColorString,
            true,
            stringResource(R.string.background_color_description),
        )
        // With onCheckedChange null the switch only displays state, and taps are handled by the
        // Row's clickable. It shows as on only when the current option is Dark.
        Switch(
            checked = currentTheme.value == ThemeOptions.Dark,
            onCheckedChange = null,
            colors = msmSwitchColors(),
        )
        Spacer(modifier = Modifier.width(8.dp))
    }
}


@Composable
fun LightDarkRowSystem(
    lightDarkState: MutableStateFlow<ThemeOptions>,
    updateLightDark: (ThemeOptions) -> Unit,
) {
    val backgroundColorString = stringResource(R.string.background_color)
    // Local menu state, which resets to closed when the row leaves composition.
    var themeExpanded by remember { mutableStateOf(false) }
    val currentTheme = lightDarkState.collectAsState()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
    ) {
        SettingsStartOfColumn(
            Icons.Default.Lightbulb,
            backgroundColorString,
            true,
            stringResource(R.string.background_color_description),
        )
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            Button(onClick = { themeExpanded = !themeExpanded }) {
                // Shows the enum constant's name as declared, not a string resource.
                Text(text = currentTheme.value.name)
                // Shows ArrowDropDown while the menu is open and ArrowDropUp while it is closed.
                Icon(
                    imageVector = if (themeExpanded) Icons.Default.ArrowDropDown else Icons.Default.ArrowDropUp,
                    contentDescription = "Toggle dropdown",
                )
            }
            // Tapping outside the menu or pressing back triggers onDismissRequest, which closes
            // it. focusable lets the popup take those events.
            DropdownMenu(
                expanded = themeExpanded,
                onDismissRequest = {
                    themeExpanded = false
                },
                properties = PopupProperties(
                    focusable = true,
                ),
            ) {
                // Adds one item per ThemeOptions constant, in declaration order. Each item closes
                // the menu before passing its option to updateLightDark.
                ThemeOptions.values().forEach {
                    DropdownMenuItem(
                        onClick = {
                            themeExpanded = false
                            updateLightDark(it)
                        }
                    ) {
                        Text(text = it.name)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
    }
}
