/*
 * Drives the enter-password screen's login by handing the typed password, an error handler and a
 * success action to the injected enterPassword function. On success the app is reset to its main
 * screen through actions, while a LoginOrPasswordIncorrect code fills dialogState with an Ok
 * button that dismisses it.
 */
package com.tallera.secure68.screens.enterPassword

import androidx.lifecycle.ViewModel
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.Actions
import com.tallera.secure68.networking.utils.MsmCallback

class EnterPasswordViewModel(
    private val actions: Actions,
    private val enterPassword: (String, MsmCallback.MsmError, () -> Unit) -> Unit
) : ViewModel() {
    val dialogState = MsmDialogState()

    fun login(password: String) {
        enterPassword(password, onLoginError()) { actions.resetAppToMain() }
    }

    private fun onLoginError() = object : MsmCallback.MsmError {
        override fun resultCodeError(error: ResultCodes): Boolean = when (error) {
            ResultCodes.LoginOrPasswordIncorrect -> {
                dialogState.setDialogResultCode(
                    error,
                    null,
                    DialogButton("Ok") { dialogState.dismiss() }
                )
                // Returning true marks this code as handled here; every other code returns false.
                true
            }

            else -> false
        }
    }
}
