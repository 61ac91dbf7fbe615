/*
 * Draws the popup's label and writes its laid-out height into state owned by the caller, updated
 * whenever the label's global layout changes.
 */
package com.tallera.secure70.screens.dialer

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

/**
 * "Paste" label of the paste popup; stores its measured height in [heightOffset].
 */
@Composable
internal fun PastePopupText(heightOffset: MutableState<Int>) {
    // Remembering the callback per state object keeps one lambda across recompositions; the stored
    // value is in pixels and excludes the 8 dp padding, since padding comes before
    // onGloballyPositioned and wraps the measured node.
    Text(
        "Paste",
        Modifier.padding(8.dp).onGloballyPositioned(
            remember(heightOffset) {
                { coordinates: LayoutCoordinates ->
                    heightOffset.value = coordinates.size.height
                }
            }
        ),
        MaterialTheme.colors.onSurface,
    )
}
