/*
 * Gives the ViewModelProvider an UpdatePasswordViewModel built from the password-change action and
 * complexity rules held by this factory.
 */
package com.tallera.secure68.screens.updatePassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure68.networking.responseClasses.ComplexityRules
import com.tallera.secure68.utils.ChangePassword

class UpdatePasswordViewModelFactory(
    private val changePassword: ChangePassword,
    private val passwordComplexityRules: ComplexityRules
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Each call ignores modelClass and returns a new UpdatePasswordViewModel through an unchecked
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        UpdatePasswordViewModel(changePassword, passwordComplexityRules) as T
}
