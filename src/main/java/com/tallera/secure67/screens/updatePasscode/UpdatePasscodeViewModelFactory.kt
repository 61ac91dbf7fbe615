/*
 * Builds UpdatePasscodeViewModel with the change helper, complexity rules and completion callback,
 * which the default no-argument creation cannot supply.
 */
package com.tallera.secure67.screens.updatePasscode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure67.networking.responseClasses.ComplexityRules
import com.tallera.secure67.utils.ChangePasscode

class UpdatePasscodeViewModelFactory(
    private val changePasscode: ChangePasscode,
    private val passcodeComplexityRules: ComplexityRules,
    private val onComplete: () -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds an UpdatePasscodeViewModel, so the unchecked cast holds
     * only when that class is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val vm = UpdatePasscodeViewModel(changePasscode, passcodeComplexityRules, onComplete)
        @Suppress("UNCHECKED_CAST")
        return vm as T
    }
}
