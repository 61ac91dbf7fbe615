/*
 * Behaves the same as SnackbarSetterFirst: each message is shown as a dismissible snackbar on the
 * given SnackbarState.
 */
package com.tallera.secure68.screens.newMessage

import com.tallera.common.composables.SnackbarState

private class SnackbarSetterSecond(private val snackbarState: SnackbarState) : (String) -> Unit {
    override fun invoke(message: String) {
        snackbarState.setDismissibleSnackbar(message)
    }

}
