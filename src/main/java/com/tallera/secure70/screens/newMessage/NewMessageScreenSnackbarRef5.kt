/*
 * Passes every message it receives straight to setDismissibleSnackbar on the held SnackbarState.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.common.composables.SnackbarState

internal class NewMessageScreenSnackbarRef5(
    private val snackbarState: SnackbarState,
) : Function1<String, Unit> {
    override fun invoke(message: String) = snackbarState.setDismissibleSnackbar(message)
}
