/*
 * Builds an UpdatePasswordViewModel from the held ChangePassword and complexity rules for any
 * requested class, and the unchecked cast returns it as whatever type the provider asked for.
 */
package com.tallera.secure67.screens.updatePassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure67.utils.ChangePassword
import com.tallera.secure67.networking.responseClasses.ComplexityRules

class UpdatePasswordViewModelFactory(
    private val changePassword: ChangePassword,
    private val passwordComplexityRules: ComplexityRules
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        UpdatePasswordViewModel(changePassword, passwordComplexityRules) as T
}
