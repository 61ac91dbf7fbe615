/*
 * Copies a laid-out element's measured height, in pixels, into shared mutable state each time it
 * is invoked with new layout coordinates.
 */
package com.tallera.secure68.screens.contactDetails

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Stores the measured height of the snackbar
 */
class SnackbarHeightListener(private val snackbarHeight: MutableState<Int>) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoords: LayoutCoordinates) {
        snackbarHeight.value = layoutCoords.size.height
    }
}
