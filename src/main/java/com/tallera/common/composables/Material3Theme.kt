/*
 * Chooses a Material 3 colour scheme from the dark flag and the dynamic-colour switch, then
 * provides it to the content together with a Spacing. Dynamic schemes are built from the current
 * context, so they are requested only when the API-level check passes.
 */
package com.tallera.common.composables

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing steps for the Material 3 dialogs.
 */
data class Spacing(
    val spaceSmall: Dp = 8.dp,
    val spaceMedium: Dp = 16.dp,
    val spaceLarge: Dp = 24.dp,
)

/**
 * If no provider is present, reading this gives the default Spacing().
 */
val LocalSpacing = staticCompositionLocalOf { Spacing() }

/**
 * Material 3 theme for the few Material 3 surfaces. Dynamic colours need Android 12 (API 31);
 * older devices get the baseline scheme.
 */
@Composable
fun Material3Theme(
    isDark: Boolean,
    enableDynamicColors: Boolean,
    content: @Composable () -> Unit
) {
    // Both conditions must hold. When dynamic colours are turned off, the baseline scheme is used
    // even on newer devices.
    val colorScheme = if (enableDynamicColors && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val context = LocalContext.current
        if (isDark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else {
        if (isDark) darkColorScheme() else lightColorScheme()
    }
    // The provided Spacing() equals the default, so LocalSpacing reads the same inside and outside
    // this theme.
    CompositionLocalProvider(LocalSpacing provides Spacing()) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
