/*
 * Lets ViewModelProvider build EnterPasswordViewModel with the stored actions and enterPassword
 * function. create ignores modelClass and casts the new view model to T, so this factory suits
 * requests for EnterPasswordViewModel only.
 */
package com.tallera.secure67.screens.enterPassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure67.Actions
import com.tallera.secure67.networking.utils.MsmCallback.MsmError

internal class EnterPasswordViewModelFactory(
    private val actions: Actions,
    private val enterPassword: (String, MsmError, () -> Unit) -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EnterPasswordViewModel(actions, enterPassword) as T
    }
}
