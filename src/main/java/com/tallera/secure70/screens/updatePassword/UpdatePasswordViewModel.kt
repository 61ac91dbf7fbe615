/*
 * Holds the dialog state of the password update screen and forwards each change request to
 * ChangePassword with two callbacks. The error callback shows the result code's dialog, which Ok
 * dismisses. The success callback shows a dialog whose Ok restarts the app state.
 */
package com.tallera.secure70.screens.updatePassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.networking.resultClasses.ComplexityRules
import com.tallera.secure70.utils.ChangePassword

class UpdatePasswordViewModel(private val changePassword: ChangePassword, val passwordComplexityRules: ComplexityRules) :
    ViewModel() {

    val dialogState = MsmDialogState()

    /**
     * Kept as a field, so every request reuses the same success callback.
     */
    private val passwordSuccess: () -> Unit = {
        dialogState.setDialog(
            "Success",
            "Password changed",
            null,
            DialogButton("Ok") { MiSecureMessagesApplication.restartAppState() }
        )
    }

    fun validatePassword(old: String, new: String) {
        changePassword.change(old, new, passwordError(), passwordSuccess)
    }

    /**
     * Builds a new error callback on each call; the dialog's text comes from the ResultCodes value
     * passed in.
     */
    private fun passwordError(): (ResultCodes) -> Unit {
        return { error ->
            dialogState.setDialogResultCode(error, null, DialogButton("Ok") { dialogState.dismiss() })
        }
    }

    companion object {
        fun factory(changePassword: ChangePassword, passwordComplexityRules: ComplexityRules): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // create ignores modelClass and always builds an UpdatePasswordViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    UpdatePasswordViewModel(changePassword, passwordComplexityRules) as T
            }
    }
}
