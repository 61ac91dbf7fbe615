/*
 * Exposes setDismissibleSnackbar on the held SnackbarState as a String callback, so every message
 * passed in becomes a dismissible snackbar.
 */
package com.tallera.secure67.screens.newMessage

import com.tallera.common.composables.SnackbarState

internal class DismissibleSnackbarSetter5(private val receiver: SnackbarState) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.setDismissibleSnackbar(message)
    }
}
