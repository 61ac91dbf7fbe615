/*
 * Shows whatever string it is invoked with as a dismissible snackbar on the given state.
 */
package com.tallera.secure68.screens.settings

import com.tallera.common.composables.SnackbarState

internal class ShowSnackbarMessage(
    private val snackbarState: SnackbarState,
) : (String) -> Unit {
    override fun invoke(str: String) = snackbarState.setDismissibleSnackbar(str)
}
