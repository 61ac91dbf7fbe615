/*
 * Builds EnterPasswordViewModel with the given actions and enterPassword function, so a
 * ViewModelProvider can supply these constructor arguments.
 */
package com.tallera.secure68.screens.enterPassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure68.Actions
import com.tallera.secure68.networking.utils.MsmCallback

class EnterPasswordViewModelFactory(
    private val actions: Actions,
    private val enterPassword: (String, MsmCallback.MsmError, () -> Unit) -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast is unchecked: whatever modelClass is asked for, an EnterPasswordViewModel is
     * returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EnterPasswordViewModel(actions, enterPassword) as T
    }
}
