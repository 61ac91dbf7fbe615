/*
 * Passes the URL, license and app actions into SetupAccountViewModel, since NewInstanceFactory
 * alone only builds view models with no-argument constructors.
 */
package com.tallera.secure68.screens.registration.setupAccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.appActions.AppActionsViewModel

class SetupAccountViewModelFactory(
    private val url: String,
    private val license: String,
    private val appActions: AppActionsViewModel,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not checked; a new SetupAccountViewModel is cast to the requested type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SetupAccountViewModel(url, license, appActions) as T
    }
}
