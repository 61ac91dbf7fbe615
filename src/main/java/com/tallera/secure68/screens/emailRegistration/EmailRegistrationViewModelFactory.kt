/*
 * Builds EmailRegistrationViewModel with its constructor arguments, because the provider's default
 * factory can only create ViewModels that take no arguments.
 */
package com.tallera.secure68.screens.emailRegistration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.EmailRegistrationInfo

class EmailRegistrationViewModelFactory(
    private val registrationInfo: EmailRegistrationInfo,
    private val url: String,
    private val appActions: AppActionsViewModel
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns this ViewModel.
        return EmailRegistrationViewModel(registrationInfo, url, appActions) as T
    }
}
