/*
 * Acts as a string callback that hands each message to the held SnackbarState's
 * setDismissibleSnackbar.
 */
package com.tallera.secure70.screens.newMessage

import com.tallera.common.composables.SnackbarState

internal class NewMessageScreenSnackbarRef3(
    private val snackbarState: SnackbarState,
) : Function1<String, Unit> {
    override fun invoke(message: String) = snackbarState.setDismissibleSnackbar(message)
}
