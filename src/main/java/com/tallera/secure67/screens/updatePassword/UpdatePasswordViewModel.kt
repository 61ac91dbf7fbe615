/*
 * Drives the change-password screen by turning ChangePassword's outcome into dialogs held in one
 * MsmDialogState. validatePassword passes the old and new passwords together with two callbacks.
 * On failure, a dialog built from the ResultCodes value appears, and its Ok button only dismisses
 * it. On success, a fixed "Password changed" dialog appears, and its Ok button calls
 * MiSecureMessagesApplication.restartAppState.
 */
package com.tallera.secure67.screens.updatePassword

import androidx.lifecycle.ViewModel
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.networking.responseClasses.ComplexityRules
import com.tallera.secure67.utils.ChangePassword

class UpdatePasswordViewModel(
    private val changePassword: ChangePassword,
    val passwordComplexityRules: ComplexityRules
) : ViewModel() {

    /**
     * Public so the screen can render it; both callbacks write to this same instance.
     */
    val dialogState = MsmDialogState()


    private val passwordSuccess: () -> Unit = {
        dialogState.setDialog(
            "Success",
            "Password changed",
            null,
            DialogButton("Ok", onClick = {
                MiSecureMessagesApplication.restartAppState()
            })
        )
    }


    fun validatePassword(old: String, new: String) {
        changePassword.change(old, new, passwordError(), passwordSuccess)
    }


    /**
     * Returns a new lambda on each call; its Ok button dismisses the dialog and leaves the screen
     * in place.
     */
    private fun passwordError(): (ResultCodes) -> Unit = { error ->
        dialogState.setDialogResultCode(
            error,
            null,
            DialogButton("Ok", onClick = {
                dialogState.dismiss()
            })
        )
    }


}
