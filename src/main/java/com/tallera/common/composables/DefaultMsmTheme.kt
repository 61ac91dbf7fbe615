package com.tallera.common.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.tallera.common.theme.MsmTheme
import com.tallera.common.theme.ThemeOptions
import com.tallera.common.theme.Themes

@Composable
fun DefaultMsmTheme(content: @Composable () -> Unit) {
    // Set the themeOptions based on the availability of system settings
    val themeOptions = remember {
        // Evaluated once while this stays in the composition, so later changes in system theme
        // availability are ignored.
        if (systemThemeAvailable()) ThemeOptions.System else ThemeOptions.Light
    }

    // Use the DEFAULT theme pack
    MsmTheme(theme = Themes.DEFAULT.ordinal, lightDark = themeOptions) {
        content()
    }
}
