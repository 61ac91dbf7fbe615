/*
 * Supplies UpdatePasscodeViewModel with the passcode changer, complexity rules and completion
 * callback captured here. A NewInstanceFactory alone can't pass constructor arguments.
 */
package com.tallera.secure68.screens.updatePasscode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure68.networking.responseClasses.ComplexityRules
import com.tallera.secure68.utils.ChangePasscode

class UpdatePasscodeViewModelFactory(
    private val changePasscode: ChangePasscode,
    private val passcodeComplexityRules: ComplexityRules,
    private val onComplete: () -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds an UpdatePasscodeViewModel, unchecked-cast to T, so
     * request only that type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        UpdatePasscodeViewModel(changePasscode, passcodeComplexityRules, onComplete) as T
}
