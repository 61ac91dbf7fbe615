/*
 * Forwards the given message to the held SnackbarState's setDismissibleSnackbar as a one-argument
 * string callback.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.common.composables.SnackbarState

internal class NewMessageScreenSnackbarRef1(
    private val snackbarState: SnackbarState,
) : Function1<String, Unit> {
    override fun invoke(message: String) = snackbarState.setDismissibleSnackbar(message)
}
