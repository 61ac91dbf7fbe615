/*
 * Creates EmailRegistrationViewModel with the registration info, URL and app actions captured at
 * construction.
 */
package com.tallera.secure67.screens.emailRegistration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.EmailRegistrationInfo

class EmailRegistrationViewModelFactory(private val registrationInfo: EmailRegistrationInfo,
                                        private val url : String,
                                        private val appActions: AppActionsViewModel
): ViewModelProvider.NewInstanceFactory(){

    /**
     * Ignores modelClass and returns this view model, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return EmailRegistrationViewModel(registrationInfo, url, appActions) as T
    }

}
