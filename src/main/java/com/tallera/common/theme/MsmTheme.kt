/*
 * Builds the app's Material color scheme from a numeric theme index and a light, dark or system
 * mode choice. The flow-taking overload collects both state flows and recomposes into the
 * value-taking overload whenever either emits. That overload resolves the mode, looks up the
 * palette with Themes.getTheme and wraps the content in MaterialTheme.
 */
package com.tallera.common.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The light palette reuses primary as primaryVariant, so the light scheme has no distinct variant
 * color.
 */
private fun lightThemeColors(theme: Themes) = lightColors(
    primary = theme.primary,
    primaryVariant = theme.primary,
    secondary = theme.secondary,
    error = Color.Red,
    onPrimary = theme.onPrimary,
    onSecondary = theme.onSecondary
)

/**
 * The dark palette takes primaryVariant and uses secondaryVariant as its secondary color.
 */
private fun darkThemeColors(theme: Themes) = darkColors(
    primary = theme.primary,
    primaryVariant = theme.primaryVariant,
    secondary = theme.secondaryVariant,
    error = Color.Red,
    onPrimary = theme.onPrimary,
    onSecondary = theme.onSecondary
)

@Composable
fun MsmTheme(
    themeFlow: MutableStateFlow<Int>,
    lightDarkFlow: MutableStateFlow<ThemeOptions>,
    content: @Composable () -> Unit
){
    val theme by themeFlow.collectAsState()

    val lightDark by lightDarkFlow.collectAsState()

    MsmTheme(
        theme = theme,
        lightDark = lightDark,
        content = content
    )
}

@Composable
fun MsmTheme(
    theme: Int,
    lightDark: ThemeOptions,
    content: @Composable () -> Unit,
){
    val colors: Colors = when(lightDark){
        ThemeOptions.System -> {
            // System mode defers to the device's dark-theme setting, read during composition.
            if(isSystemInDarkTheme()) {
                darkThemeColors(Themes.getTheme(theme))
            } else {
                lightThemeColors(Themes.getTheme(theme))
            }
        }
        ThemeOptions.Dark -> darkThemeColors(Themes.getTheme(theme))
        ThemeOptions.Light -> lightThemeColors(Themes.getTheme(theme))
    }

    MaterialTheme(
        colors = colors,
        content = content
    )
}
