/*
 * Adapts SnackbarState into a String callback, so each message passed in goes to
 * setDismissibleSnackbar on the held receiver.
 */
package com.tallera.secure67.screens.newMessage

import com.tallera.common.composables.SnackbarState

internal class DismissibleSnackbarSetter1(private val receiver: SnackbarState) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.setDismissibleSnackbar(message)
    }
}
