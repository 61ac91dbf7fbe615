/*
 * Turns the held SnackbarState into a String callback that shows each message it is given as a
 * dismissible snackbar.
 */
package com.tallera.secure67.screens.newMessage

import com.tallera.common.composables.SnackbarState

internal class DismissibleSnackbarSetter3(private val receiver: SnackbarState) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.setDismissibleSnackbar(message)
    }
}
