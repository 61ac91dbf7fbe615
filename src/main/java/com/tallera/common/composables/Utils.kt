/*
 * Shared Compose helpers: a translucent overlay for boxes, theme-derived colors for switches,
 * checkboxes and radio buttons, a dp-to-pixel conversion, a launcher wrapper that records a
 * timestamp first, and version-string formatting plus a hidden tap gesture that shows it. The
 * helpers do not depend on each other. BoxOverlay and the color helpers read MaterialTheme, so
 * they must run inside a composition. The string from versionCode can be passed as the code for
 * versionClick.
 */
package com.tallera.common.composables

import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.tallera.common.BuildConfig
import com.tallera.common.utils.isAppCenterBuild

fun Modifier.overlayModifier(color: Color): Modifier {
    // The copy replaces the color's own alpha, so opaque and transparent inputs both end up at 20%
    // opacity.
    return background(color.copy(alpha = 0.2f))
}

@Composable
fun BoxScope.BoxOverlay(
    color: Color = MaterialTheme.colors.primaryVariant,
    enabled: Boolean
) {
    if (enabled) {
        // matchParentSize makes the overlay cover the box's measured area without changing the
        // box's size.
        Box(Modifier.matchParentSize().overlayModifier(color))
    }
}

@Composable
fun msmSwitchColors(): SwitchColors {
    val primary = MaterialTheme.colors.primaryVariant
    // The checked thumb and track both use primaryVariant, and the unchecked thumb and track are
    // both gray.
    return SwitchDefaults.colors(
        checkedThumbColor = MaterialTheme.colors.primaryVariant,
        checkedTrackColor = primary,
        uncheckedThumbColor = Color.Gray,
        uncheckedTrackColor = Color.Gray,
    )
}

@Composable
fun msmCheckboxColors(): CheckboxColors {
    val primary = MaterialTheme.colors.primaryVariant
    // Checked and unchecked both resolve to primaryVariant, so the box color stays the same in
    // either state.
    return CheckboxDefaults.colors(
        checkedColor = MaterialTheme.colors.primaryVariant,
        uncheckedColor = primary
    )
}

@Composable
fun msmRadioButtonColors(): RadioButtonColors {
    val primary = MaterialTheme.colors.primaryVariant
    return RadioButtonDefaults.colors(
        selectedColor = MaterialTheme.colors.primaryVariant,
        unselectedColor = primary
    )
}

fun <I, O> ManagedActivityResultLauncher<I, O>.launchWithTimestamp(
    input: I,
    setTimestamp: () -> Unit
) {
    // Runs before launch, so the timestamp is stored before any result can come back.
    setTimestamp()
    launch(input)
}

fun systemThemeAvailable(): Boolean {
    // API level 30 or newer.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}

val Colors.lightGraySurface: Color
    get() = (if (isLight) Color.LighterGray else surface)

val Color.Companion.LighterGray: Color
    get() = Color(0xFFD9D9D9)

@Composable
fun ProvidableCompositionLocal<Density>.pxFromDp(f: Dp): Float = with(this.current) { f.toPx() }

fun versionCode(versionName: String): String {
    // Drops the last dot-separated segment, so "1.4.2" becomes "1.4". A name with no dot is kept
    // whole.
    val version = StringBuilder()
        .append(versionName.substringBeforeLast("."))
        .append("")

    if (isAppCenterBuild())
        // Adds the build id in parentheses, for example "1.4(id)".
        version.append("(" + BuildConfig.APP_CENTER_BUILD_ID + ")")

    return version.toString()
}

// Shows the version code in a toast after ten taps.
fun Modifier.versionClick(code: String): Modifier = composed {
    // Remembered state survives recomposition but starts again at 0 when the modifier leaves the
    // composition.
    var versionClickCount by remember { mutableStateOf(0) }
    val context = LocalContext.current
    val interactionSource = remember { MutableInteractionSource() }

    Modifier.then(
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = {
                versionClickCount++
                if (versionClickCount == 10) {
                    // The reset makes every tenth tap show the toast, not only the first tenth.
                    versionClickCount = 0
                    Toast.makeText(context, "Version: $code", Toast.LENGTH_SHORT).show()
                }
            }
        )
    )
}
