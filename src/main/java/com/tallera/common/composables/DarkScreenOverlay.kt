/*
 * Dims the whole activity by adding a half-transparent black drawable to the root view's overlay,
 * and can remove it again. DarkScreenOverlay drives this from composition: it adds the layer when
 * enabled is true, clears it when enabled is false, and redraws it after an orientation change.
 * Both helpers cast the Context to Activity, so they need an Activity context.
 */
package com.tallera.common.composables

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Removes every drawable from the root overlay, not only the dimming layer.
 */
fun clearBackground(context: Context) {
    (context as Activity).window.decorView.rootView.overlay.clear()

    Log.d("Background", "CLEAR")
}

fun makeBackground(context: Context) {
    // Clearing first keeps repeated calls from stacking layers and making the screen darker each
    // time.
    clearBackground(context)
    Log.d("Background", "BLACK")

    val activity = context as Activity
    val view = activity.window.decorView.rootView
    val colorDrawable = ColorDrawable(Color.BLACK)
    // The layer's bounds stay at the size read here, so the orientation effect below calls again
    // to fit the new size after a rotation.
    val bounds = view.width
    val boundy = view.height

    colorDrawable.setBounds(0, 0, bounds, boundy)
    // 255 × 0.5 = 127.5, which rounds to 128, or about half opacity.
    colorDrawable.alpha = (255f * 0.5).roundToInt()

    view.overlay.add(colorDrawable)
}

@Composable
fun DarkScreenOverlay(enabled: Boolean) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Redraw the overlay after rotation, since the root view size changes.
    LaunchedEffect(key1 = abs(configuration.orientation)) {
        if (enabled) makeBackground(context)
    }

    LaunchedEffect(key1 = enabled) {
        if (enabled) makeBackground(context)
        else clearBackground(context)
    }
}
