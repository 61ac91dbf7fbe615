/*
 * Builds LoginSharedDeviceViewModel from the url, license and app actions it was given; create
 * ignores the requested class and casts to T unchecked.
 */
package com.tallera.secure68.screens.loginSharedDevice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel

class LoginSharedDeviceViewModelFactory(
    private val url: String,
    private val license: String,
    private val appActions: AppActionsViewModel,
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginSharedDeviceViewModel(url, license, appActions) as T
}
