/*
 * Drives password login. login passes the password, an error handler and a success callback to the
 * injected enterPassword function, which performs the attempt. On success, actions resets the app
 * to main. An incorrect login or password code opens a dialog in dialogState whose Ok button
 * dismisses it. The factory lets a ViewModelProvider build this model with its two dependencies.
 */
package com.tallera.secure70.screens.enterPassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.Actions
import com.tallera.secure70.networking.utils.MsmCallback

class EnterPasswordViewModel(
    private val actions: Actions,
    private val enterPassword: (String, MsmCallback.MsmError, loginSuccess: () -> Unit) -> Unit,
) : ViewModel() {
    val dialogState = MsmDialogState()

    fun login(password: String) {
        enterPassword(password, onLoginError(), { actions.resetAppToMain() })
    }

    private fun onLoginError(): MsmCallback.MsmError =
        object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                return when (error) {
                    ResultCodes.LoginOrPasswordIncorrect -> {
                        dialogState.setDialogResultCode(
                            error,
                            null,
                            DialogButton("Ok") { dialogState.dismiss() }
                        )
                        // True marks this code as handled here; every other code returns false, so
                        // this handler does not claim it.
                        true
                    }

                    else -> false
                }
            }
        }

    companion object {
        fun factory(
            actions: Actions,
            enterPassword: (String, MsmCallback.MsmError, () -> Unit) -> Unit
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The cast is unchecked because create returns an EnterPasswordViewModel whatever
                 * modelClass is requested.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return EnterPasswordViewModel(actions, enterPassword) as T
                }
            }
        }
    }
}
