/*
 * Layout callback that keeps the snackbar's measured pixel height in shared state, overwriting it
 * on every invocation.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class SnackbarHeightCallback(private val snackbarHeight: MutableState<Int>) :
    (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // Remember the measured snackbar height
        snackbarHeight.value = it.size.height
    }
}
