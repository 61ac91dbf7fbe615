/*
 * Writes each measured height into shared Compose state, so code that reads that state sees the
 * latest layout size after every measurement.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class SnackbarHeightUpdater(
    private val snackbarHeight: MutableState<Int>,
) : (LayoutCoordinates) -> Unit {

    // Stores the measured snackbar height in pixels
    override fun invoke(it: LayoutCoordinates) {
        snackbarHeight.value = it.size.height
    }
}
