/*
 * Single-argument callable that shows the given message as a dismissible snackbar through
 * SnackbarState.
 */
package com.tallera.secure67.screens.settings

import com.tallera.common.composables.SnackbarState

class ShowDismissibleSnackbarAction(
    private val snackbarState: SnackbarState
) : (String) -> Unit {
    override fun invoke(message: String) {
        snackbarState.setDismissibleSnackbar(message)
    }
}
