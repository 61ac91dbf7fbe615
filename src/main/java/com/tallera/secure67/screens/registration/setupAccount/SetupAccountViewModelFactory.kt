/*
 * Supplies SetupAccountViewModel with the URL, license and app actions it needs, which the default
 * no-argument factory cannot pass.
 */
package com.tallera.secure67.screens.registration.setupAccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel

class SetupAccountViewModelFactory(
    private val url: String,
    private val license: String,
    private val appActions: AppActionsViewModel
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked: whatever class is requested, a SetupAccountViewModel is returned.
        @Suppress("UNCHECKED_CAST")
        return SetupAccountViewModel(
            url,
            license,
            appActions
        ) as T
    }
}
