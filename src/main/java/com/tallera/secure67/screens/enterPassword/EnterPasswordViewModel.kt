/*
 * Runs the Enter Password screen's login by passing the typed password, an error handler and a
 * success callback to the injected enterPassword function. On success, actions resets the app to
 * its main screen. On a wrong-credentials result, dialogState is filled with an Ok dialog whose
 * button dismisses it.
 */
package com.tallera.secure67.screens.enterPassword

import androidx.lifecycle.ViewModel
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.Actions
import com.tallera.secure67.networking.utils.MsmCallback.MsmError

internal class EnterPasswordViewModel(
    private val actions: Actions,
    private val enterPassword: (String, MsmError, () -> Unit) -> Unit
) : ViewModel() {

    val dialogState = MsmDialogState()
    fun login(password: String) {
        enterPassword(password, onLoginError()){
            actions.resetAppToMain()
        }
    }

    /**
     * Builds a new handler for each login call. It returns true only for LoginOrPasswordIncorrect,
     * after showing the dialog. Any other result code returns false and leaves dialogState
     * untouched.
     */
    private fun onLoginError(): MsmError {
        return object: MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                when(error) {
                    ResultCodes.LoginOrPasswordIncorrect -> {
                        dialogState.setDialogResultCode(
                            error,
                            null,
                            DialogButton(
                                text = "Ok",
                                onClick = {
                                    dialogState.dismiss()
                                }
                            )
                        )
                        return true
                    }
                    else -> {}
                }
                return false
            }
        }
    }
}
